// Stand-in for the host editor's theme (fleet.compose.theme): fixed colours on plain Compose.
package fleet.compose.theme

import androidx.compose.ui.graphics.Color

class ThemeKey(val color: Color)

object Theme {
  operator fun get(key: ThemeKey): Color = key.color
}

val theme: Theme get() = Theme

// Stand-in for the host editor's UI runtime (noria), on plain Compose.
package noria

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

/** The receiver of the host's composables. */
object NoriaContext

@Composable
fun scope(key: Any?, content: @Composable () -> Unit) = key(key) { content() }

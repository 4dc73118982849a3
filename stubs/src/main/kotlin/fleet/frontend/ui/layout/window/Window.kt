// Stand-in for the host editor's window header: the entity type whose renderers the header shows.
package fleet.frontend.ui.layout.window

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.compose.theme.components.ButtonColors
import fleet.compose.theme.components.ButtonDecorations
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.Colors

data class ExtraWindowButton(override val eid: EID) : Entity {
  companion object : EntityType<ExtraWindowButton>(ExtraWindowButton::class, ::ExtraWindowButton)
}

@Composable
fun headerButtonStyle(): ButtonStyle =
  ButtonStyle(ButtonDecorations(8.dp, 6.dp), ButtonColors(Colors.header, Colors.headerHovered, Colors.header, Colors.text))

// Stand-in for the host editor's UI kit (fleet.compose.theme.components): both Button forms the
// plug-in calls, and the microphone Icon, on plain Compose foundation.
package fleet.compose.theme.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.frontend.icons.IconKey

val DefaultIconSize: Dp = 16.dp

object Colors {
  val header = Color(0xFFE8E8E8)
  val headerHovered = Color(0xFFD0D0D0)
  val text = Color(0xFF1E1E1E)
  val inactiveText = Color(0xFF8A8A8A)
}

data class ButtonDecorations(val horizontalPadding: Dp, val verticalPadding: Dp)

data class ButtonColors(val backgroundColor: Color, val backgroundHovered: Color, val backgroundDisabled: Color, val textColor: Color)

data class ButtonStyle(val decorations: ButtonDecorations, val colors: ButtonColors)

@Composable
fun smallButtonStyle(): ButtonStyle =
  ButtonStyle(ButtonDecorations(4.dp, 2.dp), ButtonColors(Colors.header, Colors.headerHovered, Colors.header, Colors.text))

@Composable
fun Button(onClick: () -> Unit, style: ButtonStyle, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
  val interactions = remember { MutableInteractionSource() }
  val hovered by interactions.collectIsHoveredAsState()
  Box(
    modifier
      .hoverable(interactions)
      .clickable(interactions, null, role = Role.Button, onClick = onClick)
      .background(if (hovered) style.colors.backgroundHovered else style.colors.backgroundColor, RoundedCornerShape(4.dp))
      .padding(style.decorations.horizontalPadding, style.decorations.verticalPadding),
    contentAlignment = Alignment.Center,
  ) { content() }
}

/** An icon button; an uncoloured one shows its word greyed out. */
@Composable
fun Button(modifier: Modifier = Modifier, icon: IconKey, style: ButtonStyle, shouldBeColored: Boolean = true, onClick: () -> Unit) =
  Button(onClick, style, modifier) { Icon(icon, if (shouldBeColored) style.colors.textColor else Colors.inactiveText) }

/** The key's placeholder image with its word beside it. */
@Composable
fun Icon(key: IconKey, color: Color = Colors.text) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Image(painterResource(key.path), key.word, Modifier.size(DefaultIconSize))
    BasicText(key.word, Modifier.padding(start = 2.dp), style = TextStyle(color = color))
  }
}

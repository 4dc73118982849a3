/*
 * Renders a microphone button that toggles a speech sink entity and shows whether one is active.
 * While a single SpeechSinkEntity exists, a launched effect keyed on it sets the isListening
 * state, and the button style reads that state to switch to the AI default colours. A click
 * deletes an existing sink after cancelling its StopRequested job, or creates a new sink when none
 * exists.
 */
package fleet.plugins.voiceControl.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.smallButtonStyle
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.icons.IconKeys
import fleet.kernel.withEntities

import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine

import noria.NoriaContext

@Composable
fun NoriaContext.VoiceButton(buttonEntity: VoiceAiChatButtonEntity, modifier: Modifier = Modifier) {
  // Remembered so the flag survives recomposition; only the effect below writes it.
  val isListening = remember { mutableStateOf(false) }
  SpeechSinkEntity.singleOrNull()?.let { speechSink ->
    LaunchedEffect(speechSink) {
      isListening.value = true
      withEntities(speechSink) {
        // Suspends until cancelled, for as long as the speech sink entity exists
        suspendCancellableCoroutine<Unit> { }
      }
      isListening.value = false
    }
  }
  val buttonStyle = smallButtonStyle()

  val tool = buttonEntity.tool
  val scope = LocalPluginScope.current
  Button(
    modifier = modifier,
    icon = IconKeys.Ai.microphone,
    style = buttonStyle.let {
      // All three background states share one colour, so hovering and disabling look unchanged
      // while listening.
      if (isListening.value) {
        it.copy(colors = it.colors.copy(backgroundColor = theme[AiThemeKeys.aiButtonBackgroundDefault], backgroundHovered = theme[AiThemeKeys.aiButtonBackgroundDefault], backgroundDisabled = theme[AiThemeKeys.aiButtonBackgroundDefault], textColor = theme[AiThemeKeys.aiButtonTextDefault]))
      }
      else {
        it
      }
    },
    shouldBeColored = !tool.waitingForResponse(),
  ) {
    // Runs as a change in the plugin scope, acting as a toggle between deleting and creating the
    // sink.
    scope.changeAsync {
      val speechSink = SpeechSinkEntity.singleOrNull()
      println("Stopping exisiting: $speechSink")
      // The job is cancelled while the entity can still be read, before it is deleted below.
      speechSink?.stopRequested?.cancel()
      if (speechSink != null) {
        delete(speechSink)
      }
      else {
        new(SpeechSinkEntity) {
          // The job is started in the plugin scope, so its lifetime follows that scope rather than
          // this click.
          it[SpeechSinkEntity.StopRequested] = scope.async(block = AwaitCancellationBlock())
        }
        println("Created new")
      }
    }
  }
}

/*
 * Renders a header button that turns voice listening on and off and shows which state is active.
 * Clicking runs a change on the plugin scope. If a SpeechSinkEntity exists, the change cancels
 * that entity's job and deletes it; otherwise it creates one holding a new async job. Whether
 * listening is on is read from whether any such entity exists. The button crossfades between a
 * microphone icon and three bouncing bars drawn by AnimatableLines.
 */
package fleet.plugins.voiceControl.frontend

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.with
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEachIndexed

import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.DefaultIconSize
import fleet.compose.theme.components.Icon
import fleet.compose.theme.theme
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.layout.window.headerButtonStyle
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.async
import kotlinx.coroutines.delay

import noria.NoriaContext
import noria.scope
import noria.ui.withModifier

@Composable
fun NoriaContext.VoiceHeader(pluginScope: PluginScope, modifier: Modifier = Modifier) {
  // Derived from entity presence on every recomposition, so the button reflects the entity store
  // rather than any local state.
  val isListening = SpeechSinkEntity.all().isNotEmpty()

  val style = headerButtonStyle()
  // Both paddings shrink by 4.dp, floored at zero: 6.dp becomes 2.dp and 3.dp becomes 0.dp. The
  // 4.dp padding added around the animated content takes up that space again.
  val reducedPaddingStyle = style.copy(decorations = style.decorations.copy(
    horizontalPadding = (style.decorations.horizontalPadding - 4.dp).coerceAtLeast(0.dp),
    verticalPadding = (style.decorations.verticalPadding - 4.dp).coerceAtLeast(0.dp),
  ))
  withModifier(Modifier.focusable()) {

  Box {

    Button(onClick = {
      pluginScope.changeAsync {
        // The store is re-read inside the change instead of using the captured isListening, so a
        // click acts on the state at the time it runs.
        if (SpeechSinkEntity.all().isNotEmpty()) {
          // If singleOrNull yields null, nothing is cancelled or deleted and the entities are left
          // as they were.
          val entity = SpeechSinkEntity.singleOrNull()
          println("Stopping exisiting: $entity")
          // The stored job is cancelled before the entity is deleted, while its reference can
          // still be read.
          entity?.stopRequested?.cancel()
          if (entity != null) delete(entity)
        }
        else {
          new(SpeechSinkEntity) {
            // The job is started on pluginScope, so its lifetime follows that scope rather than
            // the change block.
            it[SpeechSinkEntity.StopRequested] = pluginScope.async(block = AwaitCancellationBlock())
          }
        }
      }
    }, style = reducedPaddingStyle) {
      Box(contentAlignment = Alignment.Center) {
        // The content is keyed on isListening, and the background is coloured only while
        // listening.
        AnimatedContent(targetState = isListening,
                        modifier = Modifier
                          .background(if (isListening) theme[AiThemeKeys.aiButtonBackgroundDefault] else Color.Transparent,
                                      RoundedCornerShape(4.dp))
                          .padding(4.dp),
                        transitionSpec = {
                          fadeIn() with fadeOut() using null
                        }, contentAlignment = Alignment.Center) { isListening ->
          if (isListening) {
            AnimatableLines(Modifier.size(DefaultIconSize))
          }
          else {
            Icon(key = IconKeys.Ai.microphone)
          }
        }
      }
    }
  }
  }
}

@Composable
private fun NoriaContext.AnimatableLines(modifier: Modifier = Modifier) {
  // remember keeps the same three Animatables across recompositions, so running animations are not
  // restarted.
  val linesAnimatables = remember {
    listOf(
      Animatable(0f),
      Animatable(0f),
      Animatable(0f))
  }
  // Each line starts with its own offset so the bars move out of phase
  linesAnimatables.fastForEachIndexed { index, animatable ->
    LaunchedEffect(Unit) {
      // The delay is (index + 1) % 3 * 133 ms, so index 0 waits 133 ms, index 1 waits 266 ms and
      // index 2 starts at once.
      delay((index + 1) % linesAnimatables.size * 133L)
      // The infinite Reverse spec swings the value from 0 to 1 and back, 354 ms each way, and
      // never completes, so the effect runs until it leaves composition.
      animatable.animateTo(
        1f,
        animationSpec = infiniteRepeatable(
          animation = tween(durationMillis = 354, delayMillis = 0, easing = LinearEasing),
          repeatMode = RepeatMode.Reverse
        )
      )
    }
  }
  Row(modifier = modifier.fillMaxSize().padding(vertical = 2.dp),
      horizontalArrangement = Arrangement.SpaceEvenly,
      verticalAlignment = Alignment.CenterVertically) {
    linesAnimatables.forEach { animatable ->
      scope(animatable) {
        // Each bar's height fraction follows its Animatable. Within the 2.dp vertical padding, the
        // bar grows from nothing to the full available height.
        Spacer(Modifier.background(theme[AiThemeKeys.aiButtonTextDefault], CircleShape)
                 .width(2.5.dp)
                 .fillMaxHeight(animatable.value))
      }
    }
  }
}

/*
 * Holds the single model name sent as a session's inputAudioTranscription setting.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

@Serializable
data class InputAudioTranscription(
  val model: String,
)

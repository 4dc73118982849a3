/*
 * Content part tagged "input_audio"; both the audio and its transcript may be absent and default
 * to null.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("input_audio")
data class InputAudioContentPart(
  val audio: String? = null,
  val transcript: String? = null,
) : ContentPart

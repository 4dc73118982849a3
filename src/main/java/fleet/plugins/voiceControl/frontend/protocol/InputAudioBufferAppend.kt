/*
 * Client-to-server message, serialized under the name input_audio_buffer.append, whose only
 * payload is the audio String.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("input_audio_buffer.append")
 data class InputAudioBufferAppend(val audio: String) : ClientToServerMessage

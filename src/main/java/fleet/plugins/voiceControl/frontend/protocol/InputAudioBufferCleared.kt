/*
 * Field-less server-to-client message, serialized as input_audio_buffer.cleared, that extends the
 * ServerToClientMessage base class.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("input_audio_buffer.cleared")
 class InputAudioBufferCleared : ServerToClientMessage()

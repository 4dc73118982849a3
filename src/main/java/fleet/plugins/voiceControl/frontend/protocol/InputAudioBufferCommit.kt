/*
 * Field-less client-to-server message identified only by its serial name,
 * input_audio_buffer.commit.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("input_audio_buffer.commit")
 class InputAudioBufferCommit : ClientToServerMessage

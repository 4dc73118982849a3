/*
 * Field-less client-to-server message whose serial name, input_audio_buffer.clear, is its only
 * distinguishing content.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("input_audio_buffer.clear")
 class InputAudioBufferClear : ClientToServerMessage

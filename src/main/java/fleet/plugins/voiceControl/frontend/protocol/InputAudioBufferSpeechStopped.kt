/*
 * Server event giving the millisecond offset where input speech stopped, and the item that speech
 * belongs to.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.INPUT_AUDIO_BUFFER_SPEECH_STOPPED)
data class InputAudioBufferSpeechStopped(
    val audioEndMs: Int,
    val itemId: String,
) : ServerToClientMessage()

/*
 * Server event reporting that transcribing one audio content part failed, with the API error
 * describing it.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.ITEM_INPUT_AUDIO_TRANSCRIPTION_FAILED)
data class ItemInputAudioTranscriptionFailed(
    val itemId: String,
    val contentIndex: Int,
    val error: ApiError,
) : ServerToClientMessage()

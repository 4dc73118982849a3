/*
 * Server event carrying the finished transcript of one audio content part, found by item id and
 * content index.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.ITEM_INPUT_AUDIO_TRANSCRIPTION_COMPLETED)
data class ItemInputAudioTranscriptionCompleted(
    val itemId: String,
    val contentIndex: Int,
    val transcript: String,
) : ServerToClientMessage()

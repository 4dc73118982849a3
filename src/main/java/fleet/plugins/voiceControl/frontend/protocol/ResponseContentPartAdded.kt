/*
 * Server event announcing a new content part at contentIndex of an output item; ProcessEventTest
 * sends it before that part's audio deltas.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_CONTENT_PART_ADDED)
data class ResponseContentPartAdded(
    val responseId: String,
    val itemId: String,
    val outputIndex: Int,
    val contentIndex: Int,
    val part: ContentPart,
) : ServerToClientMessage()

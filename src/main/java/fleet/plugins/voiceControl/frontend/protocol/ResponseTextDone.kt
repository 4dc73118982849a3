/*
 * Server event carrying the complete text of one content part, at the same indexes its text deltas
 * used.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_TEXT_DONE)
data class ResponseTextDone(
    val responseId: String,
    val itemId: String,
    val outputIndex: Int,
    val contentIndex: Int,
    val text: String,
) : ServerToClientMessage()

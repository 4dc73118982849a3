/*
 * Server event streaming a piece of a response's text output for one content part of one item.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_TEXT_DELTA)
data class ResponseTextDelta(
    val responseId: String,
    val itemId: String,
    val outputIndex: Int,
    val contentIndex: Int,
    val delta: String,
) : ServerToClientMessage()

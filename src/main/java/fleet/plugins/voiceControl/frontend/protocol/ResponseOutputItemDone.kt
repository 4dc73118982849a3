/*
 * Server event with a finished output item; per ProcessEventTest, a completed function_call item
 * here is what triggers a tool call.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_OUTPUT_ITEM_DONE)
data class ResponseOutputItemDone(
    val responseId: String,
    val outputIndex: Int,
    val item: OutputItem,
) : ServerToClientMessage()

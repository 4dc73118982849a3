/*
 * Server event streaming a fragment of a function call's arguments text, tied to the call by
 * callId and to its response and item.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_FUNCTION_CALL_ARGUMENTS_DELTA)
data class ResponseFunctionCallArgumentsDelta(
    val responseId: String,
    val itemId: String,
    val outputIndex: Int,
    val callId: String,
    val delta: String,
) : ServerToClientMessage()

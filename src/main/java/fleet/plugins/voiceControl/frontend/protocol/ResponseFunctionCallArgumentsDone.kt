/*
 * Server event carrying the complete arguments string of a function call, identified by callId
 * within its response, item and output index.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_FUNCTION_CALL_ARGUMENTS_DONE)
data class ResponseFunctionCallArgumentsDone(
    val responseId: String,
    val itemId: String,
    val outputIndex: Int,
    val callId: String,
    val arguments: String,
) : ServerToClientMessage()

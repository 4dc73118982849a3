/*
 * Protocol item carrying a function call's output, tagged "function_call_output" when serialized
 * as an Item.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("function_call_output")
data class FunctionCallOutputItem(
    val id: String? = null,
    val `object`: String? = null,
    val callId: String,
    val output: String,
) : Item

/*
 * Holds one function call, with its name, call id and argument string, serialized under the name
 * "function_call".
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and object default to null, so input may omit them while all other fields are required.
 */
@Serializable
@SerialName("function_call")
data class FunctionCallItem(
    val id: String? = null,
    val `object`: String? = null,
    val status: ItemStatus,
    val name: String,
    val callId: String,
    val arguments: String,
) : Item, OutputItem

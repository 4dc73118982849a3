/*
 * Conversation item tagged "message"; only role and content are required, and as both Item and
 * OutputItem it can be sent or produced by a response.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("message")
data class MessageItem(
    val id: String? = null,
    val `object`: String? = null,
    val status: ItemStatus? = null,
    val role: String,
    val content: List<ContentPart>,
) : Item, OutputItem

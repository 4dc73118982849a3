/*
 * Client request to delete the conversation item with the given id.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.ITEM_DELETE)
data class ItemDelete(
    val itemId: String,
) : ClientToServerMessage

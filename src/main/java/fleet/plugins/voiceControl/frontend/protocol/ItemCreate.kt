/*
 * Client request to add an item, optionally placed after the item named by previousItemId.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.ITEM_CREATE)
data class ItemCreate(
    val previousItemId: String? = null,
    val item: Item,
) : ClientToServerMessage

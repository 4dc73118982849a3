/*
 * Server counterpart of ItemCreate, reporting the added item and, if given, the item before it.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.ITEM_CREATED)
data class ItemCreated(
    val previousItemId: String? = null,
    val item: Item,
) : ServerToClientMessage()

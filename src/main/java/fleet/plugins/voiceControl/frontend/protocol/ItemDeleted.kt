/*
 * Server event naming a deleted item; the event loop then drops it from its by-id map.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.ITEM_DELETED)
data class ItemDeleted(
    val itemId: String,
) : ServerToClientMessage()

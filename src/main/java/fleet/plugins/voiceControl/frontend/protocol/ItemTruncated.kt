/*
 * Server confirmation of ItemTruncate, echoing the item, content index and millisecond cut point.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.ITEM_TRUNCATED)
data class ItemTruncated(
    val itemId: String,
    val contentIndex: Int,
    val audioEndMs: Int,
) : ServerToClientMessage()

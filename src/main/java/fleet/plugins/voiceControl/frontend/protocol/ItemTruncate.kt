/*
 * Client request to cut an item's audio content part off after audioEndMs milliseconds.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.ITEM_TRUNCATE)
data class ItemTruncate(
    val itemId: String,
    val contentIndex: Int,
    val audioEndMs: Int,
) : ClientToServerMessage

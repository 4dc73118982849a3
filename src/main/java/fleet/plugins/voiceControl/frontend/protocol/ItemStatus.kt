/*
 * Lifecycle states of an item, written on the wire in lower snake case such as "in_progress".
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ItemStatus {
  @SerialName("completed") COMPLETED,
  @SerialName("in_progress") IN_PROGRESS,
  @SerialName("incomplete") INCOMPLETE,
}

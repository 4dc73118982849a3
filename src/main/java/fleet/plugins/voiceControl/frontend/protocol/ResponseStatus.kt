/*
 * States a response can be in, serialized in lower case as the server sends them, such as
 * "in_progress" or "cancelled".
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ResponseStatus {
  @SerialName("in_progress") IN_PROGRESS,
  @SerialName("completed") COMPLETED,
  @SerialName("cancelled") CANCELLED,
  @SerialName("incomplete") INCOMPLETE,
  @SerialName("failed") FAILED,
}

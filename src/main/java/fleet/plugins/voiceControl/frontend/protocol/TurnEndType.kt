/*
 * Whether the server or the client ends a turn, each serialized as a lowercase snake_case string.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TurnEndType {
  @SerialName("server_detection")
  SERVER_DETECTION,
  @SerialName("client_decision")
  CLIENT_DECISION,
}

/*
 * Why a turn finished (stop, token limit, content filter or interrupt), each serialized as a
 * lowercase snake_case string.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TurnFinishedReason {
  @SerialName("stop")
  STOP,
  @SerialName("max_tokens")
  MAX_TOKENS,
  @SerialName("content_filter")
  CONTENT_FILTER,
  @SerialName("interrupt")
  INTERRUPT,
}

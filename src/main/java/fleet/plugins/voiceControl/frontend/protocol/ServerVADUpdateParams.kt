/*
 * Nullable server_vad settings for updates: every field defaults to null, so any subset can be
 * given when constructing.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("server_vad")
data class ServerVADUpdateParams(
  val threshold: Double? = null,
  val prefixPaddingMs: Int? = null,
  val silenceDurationMs: Int? = null,
)

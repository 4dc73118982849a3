/*
 * Serializable server_vad settings: a threshold plus prefix padding and silence durations in
 * milliseconds, all required except type.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("server_vad")
@Serializable
data class ServerVAD(
  val type: String = "server_vad",
  val threshold: Double,
  val prefixPaddingMs: Int,
  val silenceDurationMs: Int,
)

/*
 * Token counts of a response: total, input and output.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

@Serializable
data class Usage(
  val totalTokens: Int,
  val inputTokens: Int,
  val outputTokens: Int,
)

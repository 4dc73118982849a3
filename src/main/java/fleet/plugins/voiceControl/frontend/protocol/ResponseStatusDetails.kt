/*
 * How a response ended: a required type, plus an optional reason and error.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

@Serializable
data class ResponseStatusDetails(
  val type: String,
  val reason: String? = null,
  val error: ApiError? = null,
)

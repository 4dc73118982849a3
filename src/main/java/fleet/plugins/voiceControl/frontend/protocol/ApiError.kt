/*
 * Serializable error record where type and message are required, and code and param default to
 * null when absent.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

@Serializable
public data class ApiError(
  val type: String,
  val code: String? = null,
  val message: String,
  val param: String? = null,
)

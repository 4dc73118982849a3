/*
 * Tool-choice modes, each serialized as its lowercase name rather than the constant name.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ToolChoiceType {
  @SerialName("none") NONE,
  @SerialName("auto") AUTO,
  @SerialName("required") REQUIRED,
}

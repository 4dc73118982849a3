/*
 * Serializable tool-choice setting that pairs a mode with an optional function selection.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ToolChoice(
  val toolType: ToolChoiceType,
  @SerialName("function") val functionToolChoice: FunctionToolChoice? = null
)

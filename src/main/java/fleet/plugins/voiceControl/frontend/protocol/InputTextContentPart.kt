/*
 * Content part tagged "input_text", carrying one required text string.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("input_text")
data class InputTextContentPart(
  val text: String,
) : ContentPart

/*
 * Lists three kinds of added item; serialization writes each under its snake_case SerialName, not
 * its constant name.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class AddItemType {
  @SerialName("message")
  MESSAGE,
  @SerialName("tool_response")
  TOOL_RESPONSE,
  @SerialName("tool_call")
  TOOL_CALL,
}

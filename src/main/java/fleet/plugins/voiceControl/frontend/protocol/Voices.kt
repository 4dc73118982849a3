/*
 * Selectable output voices, written in lower case, e.g. Voices.Alloy as "alloy".
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Voices {
  @SerialName("alloy") Alloy,
  @SerialName("echo") Echo,
  @SerialName("shimmer") Shimmer,
}

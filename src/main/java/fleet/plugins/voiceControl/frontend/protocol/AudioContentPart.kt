/*
 * Describes the audio content part of the message protocol, serialized under the type tag "audio".
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Transient

@Serializable
@SerialName("audio")
data class AudioContentPart(
  val transcript: String? = null,
  @Transient val audio: String = "",
) : ContentPart

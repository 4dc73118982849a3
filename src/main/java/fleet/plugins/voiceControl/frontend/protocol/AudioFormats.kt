/*
 * Lists three audio formats, each mapped by @SerialName to its lowercase serialized name.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName

enum class AudioFormats {
  @SerialName("pcm16")
  PCM16,

  @SerialName("g711_ulaw")
  G711_ULAW,

  @SerialName("g711_alaw")
  G711_ALAW
}

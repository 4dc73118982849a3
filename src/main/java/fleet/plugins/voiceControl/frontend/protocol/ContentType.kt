/*
 * Enumerates input and output kinds of text and audio, serialized by constant name.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

@Serializable
enum class ContentType {
  INPUT_TEXT,

  INPUT_AUDIO,

  TEXT,

  AUDIO
}

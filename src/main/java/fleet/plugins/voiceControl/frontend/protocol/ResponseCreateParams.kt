/*
 * Holds the options for creating a response, as a data class that kotlinx.serialization can
 * encode; commit and cancelPrevious default to true, and every other field defaults to null.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * In polymorphic encoding, the serial name response_create_params stands in for the class name as
 * the type discriminator.
 */
@Serializable
@SerialName("response_create_params")
data class ResponseCreateParams(
  val commit: Boolean = true,
  val cancelPrevious: Boolean = true,
  val appendInputItems: List<Item>? = null,
  val inputItems: List<Item>? = null,
  val modalities: Set<String>? = null,
  val instructions: String? = null,
  val voice: Voices? = null,
  val outputAudioFormat: AudioFormats? = null,
  val tools: List<Tool>? = null,
  val toolChoice: ToolChoice? = null,
  val temperature: Double? = null,
  val maxOutputTokens: String? = null
)

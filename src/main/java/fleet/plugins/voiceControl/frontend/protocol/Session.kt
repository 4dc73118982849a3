/*
 * Holds a realtime session's settings as a serializable value; only id, model, expiresAt,
 * instructions and tools must be given, and every other field has a default.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

/**
 * Properties keep their Kotlin names, such as expiresAt, unless the Json instance sets a naming
 * strategy.
 */
@Serializable
data class Session(
    val id: String,
    val `object`: String = "realtime.session",
    val model: String,
    val expiresAt: Long,
    val modalities: Set<String> = setOf("text", "audio"),
    val instructions: String,
    val voice: Voices = Voices.Echo,
    val turnDetection: ServerVAD? = DEFAULT_TURN_DETECTION,
    val inputAudioFormat: AudioFormats = AudioFormats.PCM16,
    val outputAudioFormat: AudioFormats = AudioFormats.PCM16,
    val inputAudioTranscription: InputAudioTranscription? = null,
    val toolChoice: String? = "auto",
    val temperature: Double = 0.8,
    val maxResponseOutputTokens: String = "inf",
    val tools: List<Tool>,
) {
    /**
     * The empty companion lets extensions be declared on Session.Companion.
     */
    companion object
}

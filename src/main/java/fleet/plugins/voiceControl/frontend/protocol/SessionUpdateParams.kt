package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

/**
 * The session fields to change; a null field is left as the server has it, unless sent as an
 * explicit null (turnDetection = null turns server VAD off).
 */
@Serializable
data class SessionUpdateParams(
    val model: String? = null,
    val modalities: Set<String>? = null,
    val instructions: String? = null,
    val voice: Voices? = null,
    val turnDetection: ServerVAD? = null,
    val inputAudioFormat: AudioFormats? = null,
    val outputAudioFormat: AudioFormats? = null,
    val inputAudioTranscription: InputAudioTranscription? = null,
    val tools: List<Tool>? = null,
    val toolChoice: String? = null,
    val temperature: Double? = null,
    val maxResponseOutputTokens: String? = null,
)

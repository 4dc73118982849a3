package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

/**
 * Represents a response object in the protocol
 */
@Serializable
data class Response(
    val `object`: String = "realtime.response",
    val id: String = generateResponseId(),
    val status: ResponseStatus = ResponseStatus.IN_PROGRESS,
    val statusDetails: ResponseStatusDetails? = null,
    val output: List<Item> = emptyList(),
    val usage: Usage? = null
)

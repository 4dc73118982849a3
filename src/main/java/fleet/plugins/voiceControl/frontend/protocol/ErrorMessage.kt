package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Returned when an error occurs.
 */
@Serializable
@SerialName(EventType.ERROR)
data class ErrorMessage(
    val error: ApiError,
) : ServerToClientMessage()

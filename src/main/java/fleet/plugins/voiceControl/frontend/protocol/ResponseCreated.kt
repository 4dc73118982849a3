/*
 * Server event announcing that a response began, with the Response it describes.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_CREATED)
data class ResponseCreated(
    val response: Response,
) : ServerToClientMessage()

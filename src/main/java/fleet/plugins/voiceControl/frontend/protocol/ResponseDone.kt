/*
 * Server event carrying the finished Response; VoiceSessionTest counts these to know an answer
 * arrived.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_DONE)
data class ResponseDone(
    val response: Response,
) : ServerToClientMessage()

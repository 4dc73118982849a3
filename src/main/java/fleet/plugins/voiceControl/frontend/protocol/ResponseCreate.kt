/*
 * Client request for a new response; with no parameters it encodes to just its type, as
 * ProtocolTest shows.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_CREATE)
data class ResponseCreate(
    val response: ResponseCreateParams? = null,
) : ClientToServerMessage

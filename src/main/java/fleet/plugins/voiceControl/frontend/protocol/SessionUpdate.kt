/*
 * Client request sending SessionUpdateParams; toFrame with withNulls keeps an explicit null
 * turnDetection, as ProtocolTest shows.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.SESSION_UPDATE)
data class SessionUpdate(
    val session: SessionUpdateParams,
) : ClientToServerMessage

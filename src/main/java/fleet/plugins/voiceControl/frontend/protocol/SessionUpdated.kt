/*
 * Server event confirming a session change, with the session's resulting settings.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.SESSION_UPDATED)
data class SessionUpdated(
    val session: Session,
) : ServerToClientMessage()

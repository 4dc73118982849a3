/*
 * Server event opening a session; ProcessEventTest shows the client answering it with a
 * session.update listing its tools.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.SESSION_CREATED)
data class SessionCreated(
    val session: Session,
) : ServerToClientMessage()

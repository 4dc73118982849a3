package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

/**
 * Every server event carries its own event id; the subclass's serial name is its "type".
 */
@Serializable
sealed class ServerToClientMessage {
    /**
     * Falls back to generateEventId() when the payload has no event id.
     */
    val eventId: String = generateEventId()
}

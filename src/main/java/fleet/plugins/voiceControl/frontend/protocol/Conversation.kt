package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

/**
 * A conversation object.
 */
@Serializable
data class Conversation(
    /** The conversation history. */
    val messages: List<Item>,

    /** Additional configuration variables. */
    val config: Map<String, String>,
)

/*
 * Client message with no fields, so its frame holds only the type taken from EventType.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.UPDATE_CONVERSATION_CONFIG)
class UpdateConversationConfig : ClientToServerMessage

/*
 * Client request with no fields beyond its type, asking the server to cancel a response.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_CANCEL)
class ResponseCancel : ClientToServerMessage

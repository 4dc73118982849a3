/*
 * Server event listing current rate limits, each kept as an untyped JSON object, so no fields are
 * enforced.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName(EventType.RATE_LIMITS_UPDATED)
data class RateLimitsUpdated(
    val rateLimits: List<JsonObject>,
) : ServerToClientMessage()

/*
 * Server event carrying one encoded audio chunk of a response's content part; ProcessEventTest
 * shows each chunk queued for playback in order.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(EventType.RESPONSE_AUDIO_DELTA)
data class ResponseAudioDelta(
    val responseId: String,
    val itemId: String,
    val outputIndex: Int,
    val contentIndex: Int,
    val delta: String,
) : ServerToClientMessage()

/*
 * Server-to-client message sent when the input audio buffer is committed as an item.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * previousItemId may be missing from the payload and then becomes null, while itemId is required.
 */
@Serializable
@SerialName("input_audio_buffer.committed")
internal data class InputAudioBufferCommitted(
    val previousItemId: String? = null,
    val itemId: String,
) : ServerToClientMessage()

/*
 * Server-to-client message reporting that speech was detected in the input audio buffer.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields have no default, so decoding fails if audioStartMs or itemId is missing.
 */
@Serializable
@SerialName("input_audio_buffer.speech_started")
internal data class InputAudioBufferSpeechStarted(
    val audioStartMs: Int,
    val itemId: String
) : ServerToClientMessage()

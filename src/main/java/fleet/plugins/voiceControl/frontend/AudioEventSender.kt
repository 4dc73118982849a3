/*
 * Forwards each speech chunk over the websocket as an input-audio-buffer append event whose
 * payload is the chunk's bytes in Base64.
 */
package fleet.plugins.voiceControl.frontend

import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferAppend
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.util.encodeBase64
import kotlinx.coroutines.flow.FlowCollector

internal class AudioEventSender(private val ws: DefaultClientWebSocketSession) : FlowCollector<SpeechEvent> {
  override suspend fun emit(value: SpeechEvent) {
    val audio: String = value.data.encodeBase64()
    val modelEvent = InputAudioBufferAppend(audio)
    logger.trace("sending audio..")
    try {
      ws.send(modelEvent.toFrame())
    } catch (e: Throwable) {
      // Logging and then rethrowing keeps the failure visible here while still ending the
      // collecting flow with that error.
      logger.error(e)
      throw e
    }
    logger.trace("  ..done")
  }
}

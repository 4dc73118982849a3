/*
 * Runs one user turn per stop signal: it interrupts playing replies, streams the microphone audio
 * flow built from that signal to the websocket, then signals the turn's end.
 */
package fleet.plugins.voiceControl.frontend

import fleet.plugins.voiceControl.frontend.protocol.ItemTruncate
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer

internal class TurnCollector(private val playingMessages: ConcurrentHashMap<String, PlayingMessage>, private val turnEnded: Channel<Unit>, private val ws: DefaultClientWebSocketSession) : FlowCollector<Deferred<Unit>> {
  override suspend fun emit(stopRequested: Deferred<Unit>) {
    try {
      for ((responseId, message) in playingMessages) {
        message.playbackJob.cancel("Interrupt for next input")
        // Truncates each reply at the point played so far in milliseconds; for example, 48000
        // played samples at a 24000 sample rate gives 2000.
        val modelEvent = ItemTruncate(responseId, 0, message.playedSamples * 1000 / audioFormat.sampleRate.toInt())
        ws.send(modelEvent.toFrame())
      }
      playingMessages.clear()
      // The buffer lets audio capture run ahead of slow websocket sends by up to 64000 chunks.
      streamingMicRecognize(stopRequested).buffer(64000).collect(AudioEventSender(ws))
    } finally {
      logger.debug("Sending turnEnded..")
      // Because this runs in finally, a failed or cancelled turn still signals its end; check
      // throws if the channel does not accept the signal.
      check(turnEnded.trySend(Unit).isSuccess)
    }
  }
}

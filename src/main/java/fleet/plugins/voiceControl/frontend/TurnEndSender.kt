/*
 * Ends a client turn by first committing the buffered input audio and then asking for a response,
 * both over the same websocket session.
 */
package fleet.plugins.voiceControl.frontend

import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferCommit
import fleet.plugins.voiceControl.frontend.protocol.ResponseCreate
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlinx.coroutines.flow.FlowCollector

internal class TurnEndSender(private val ws: DefaultClientWebSocketSession) : FlowCollector<Unit> {
  override suspend fun emit(value: Unit) {
    logger.trace("Client turn finishing...")
    ws.send(InputAudioBufferCommit().toFrame())
    ws.send(ResponseCreate().toFrame())
  }
}

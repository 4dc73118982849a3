/*
 * Watches StopRequested on every SpeechSinkEntity and passes each emitted value to one
 * TurnCollector; collect handles values one at a time, so each turn finishes before the next
 * begins.
 */
package fleet.plugins.voiceControl.frontend

import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.each
import fleet.kernel.rete.get
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.Channel

internal suspend fun collectStopRequests(playingMessages: ConcurrentHashMap<String, PlayingMessage>, turnEnded: Channel<Unit>, ws: DefaultClientWebSocketSession) {
  get(each(SpeechSinkEntity), SpeechSinkEntity.StopRequested).asValuesFlow().collect(TurnCollector(playingMessages, turnEnded, ws))
}

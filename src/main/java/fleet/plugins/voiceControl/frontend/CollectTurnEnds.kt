/*
 * Drains the turn-end channel and sends one commit-and-respond pair over the websocket per signal;
 * consuming cancels the channel when collection stops.
 */
package fleet.plugins.voiceControl.frontend

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow

internal suspend fun collectTurnEnds(turnEnded: Channel<Unit>, ws: DefaultClientWebSocketSession) {
  turnEnded.consumeAsFlow().collect(TurnEndSender(ws))
}

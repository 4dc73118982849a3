package fleet.plugins.voiceControl.frontend

import fleet.util.async.catching
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Runs collectTurnEnds; a failure in it is
 * logged at debug level and not rethrown.
 */
internal class TurnEndLoop(
    private val turnEnded: Channel<Unit>,
    private val ws: DefaultClientWebSocketSession,
) : suspend (CoroutineScope) -> Unit {

    /**
     * coroutineScope is not used; collectTurnEnds gets only the channel and the socket.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // invoke returns normally even when collectTurnEnds fails.
        catching { collectTurnEnds(turnEnded, ws) }.onFailure { exception ->
            logger.debug(exception)
        }
    }
}

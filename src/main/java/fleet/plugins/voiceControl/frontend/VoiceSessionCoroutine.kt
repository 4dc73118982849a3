/*
 * Launches a voice session's coroutines on a caller's scope, sharing the WebSocket and the
 * playing-message map; collectStopRequests and TurnEndLoop also share a one-slot channel.
 */
package fleet.plugins.voiceControl.frontend

import fleet.ai.frontend.functions.AiFunctionTool
import fleet.plugins.voiceControl.frontend.protocol.Item
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Completion handler that logs when the stop-request coroutine ends and prints its failure, if
 * any.
 */
private val onSendingAudioQuit : (e: Throwable?) -> Unit = { e ->
    logger.debug("Sending audio coroutine has quit.")
    e?.printStackTrace(System.out)
}

internal class VoiceSessionCoroutine(
    private val playingMessages: ConcurrentHashMap<String, PlayingMessage>,
    private val ws: DefaultClientWebSocketSession,
    private val tools: List<AiFunctionTool>,
    private val itemsById: LinkedHashMap<String, Item>
) {

    fun launchAll(scope: CoroutineScope): Job {

        // DROP_OLDEST keeps only the latest signal, so sending never suspends; two unread sends
        // leave one Unit.
        val turnEndedChannel =  Channel<Unit>(1, BufferOverflow.DROP_OLDEST)

        scope.launch { collectStopRequests(playingMessages, turnEndedChannel, ws) }
            .invokeOnCompletion(onSendingAudioQuit)
        scope.launch {
            TurnEndLoop(turnEndedChannel, ws)(this)
        }

        val sessionItemHandlerCoroutine = scope.launch {
            ServerEventLoop(ws, tools, itemsById, playingMessages)(this)
        }

        // Only the server event coroutine's job is returned; the other two stay tied to the scope.
        return sessionItemHandlerCoroutine
    }
}

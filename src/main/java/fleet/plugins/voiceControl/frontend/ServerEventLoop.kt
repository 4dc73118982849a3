/*
 * Reads the voice server's websocket as a stream of JSON text frames, decodes each into a
 * ServerToClientMessage and passes it to processEvent with the tools, the shared item and
 * playing-message maps, and the send channel from withAudioPlayer, which wraps the whole
 * collection. Frames that fail to decode are logged and skipped, while a non-text frame throws and
 * ends the collection.
 */
package fleet.plugins.voiceControl.frontend

import fleet.ai.frontend.functions.AiFunctionTool
import fleet.plugins.voiceControl.frontend.protocol.Item
import fleet.plugins.voiceControl.frontend.protocol.ServerToClientMessage
import fleet.plugins.voiceControl.frontend.protocol.voiceEventSerializer
import fleet.util.async.catching
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.Frame
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.receiveAsFlow

internal class ServerEventLoop(
    private val ws: DefaultClientWebSocketSession,
    private val tools: List<AiFunctionTool>,
    private val itemsById: LinkedHashMap<String, Item>,
    private val playingMessages: ConcurrentHashMap<String, PlayingMessage>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope given here is the one processEvent receives.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        withAudioPlayer { sendChannel ->
            // Each incoming text frame is decoded into a server event and handed to processEvent
            ws.incoming.receiveAsFlow().collect { frame ->
                when (frame) {
                    is Frame.Text -> {
                        val dataAsString = String(frame.data, Charsets.UTF_8)
                        // Wrapping the decode keeps one malformed message from stopping the loop.
                        val deserializationResult = catching {
                            voiceEventSerializer.decodeFromString<ServerToClientMessage>(dataAsString)
                        }

                        val event = deserializationResult.getOrNull()
                        if (event == null) {
                            // The log keeps at most the first 1000 characters of the payload.
                            if (logger.isErrorEnabled) logger.error(deserializationResult.exceptionOrNull()!!, "Got null event from content ${dataAsString.take(1000)}")
                            return@collect
                        }
                        // Trace output is cut to 150 characters.
                        if (logger.isTraceEnabled) logger.trace("event string: ${dataAsString.take(150)}")
                        if (logger.isTraceEnabled) logger.trace("got event ${event::class.java.simpleName}")

                        processEvent(coroutineScope, event, tools, ws, itemsById, playingMessages, sendChannel)
                    }

                    else -> error("Non-text frame received: $frame")
                }
            }
        }
    }
}

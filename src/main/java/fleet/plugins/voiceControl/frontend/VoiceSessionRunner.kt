/*
 * Runs one voice session over a WebSocket, waiting in coroutineScope until all launched coroutines
 * finish; each run makes a fresh playing-message map.
 */
package fleet.plugins.voiceControl.frontend

import fleet.ai.frontend.functions.AiFunctionTool
import fleet.plugins.voiceControl.frontend.protocol.Item
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.coroutineScope

internal class VoiceSessionRunner(
    private val tools: List<AiFunctionTool>,
    private val itemsById: LinkedHashMap<String, Item>
) {

    suspend fun run(ws: DefaultClientWebSocketSession) {
        val playingMessages =  ConcurrentHashMap<String, PlayingMessage>()
        try {
            coroutineScope {
                val sessionCoroutine = VoiceSessionCoroutine(playingMessages, ws, tools, itemsById)
                sessionCoroutine.launchAll(this)
            }
        } catch (e: Throwable) {
            logger.debug("EXIT CORoutiNE SCOPE!111 ")
            e.printStackTrace(System.out)
            throw e
        }
    }
}

/*
 * Tests how decoded server events are handled: each JSON event is decoded with
 * voiceEventSerializer and passed to processEvent along with the four tools, a client session over
 * RecordingSocket, the shared playingMessages map and the playback channel. Every reply the
 * handler sends lands in RecordingSocket.sent, where sentJson reads it back as a JSON object in
 * send order. The last test instead queues frames on incoming and runs ServerEventLoop, to check
 * frames that fail to decode, item bookkeeping by id and how a binary frame ends the loop.
 */
package fleet.plugins.voiceControl.frontend

import fleet.ai.frontend.functions.GetCurrentCodeTool
import fleet.ai.frontend.functions.GetObjectTool
import fleet.ai.frontend.functions.InvokeActionTool
import fleet.ai.frontend.functions.PrintContextTool
import fleet.plugins.voiceControl.frontend.protocol.Item
import fleet.plugins.voiceControl.frontend.protocol.ServerToClientMessage
import fleet.plugins.voiceControl.frontend.protocol.voiceEventSerializer
import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.utils.io.InternalAPI
import io.ktor.websocket.CloseReason
import io.ktor.websocket.DefaultWebSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketExtension
import io.ktor.websocket.readText
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** A websocket whose sent frames land in [sent], and that receives what [incoming] holds. */
class RecordingSocket : DefaultWebSocketSession {
  /**
   * Unbounded, so sends never suspend; outgoing returns this same channel, so the test sees every
   * frame the code under test writes.
   */
  val sent = Channel<Frame>(Channel.UNLIMITED)
  override val outgoing get() = sent
  /**
   * Tests fill this with frames before the loop starts; being unbounded and open, trySend always
   * succeeds.
   */
  override val incoming = Channel<Frame>(Channel.UNLIMITED)
  override val extensions = emptyList<WebSocketExtension<*>>()
  override var masking = false
  override var maxFrameSize = Long.MAX_VALUE
  override var pingIntervalMillis = 0L
  override var timeoutMillis = 0L
  override val closeReason = CompletableDeferred<CloseReason?>()
  override val coroutineContext = Dispatchers.Default
  @OptIn(InternalAPI::class)
  override fun start(negotiatedExtensions: List<WebSocketExtension<*>>) {}
  override suspend fun flush() {}
  @Deprecated("Use cancel() instead.")
  override fun terminate() {}
}

class ProcessEventTest {
  private val socket = RecordingSocket()
  /**
   * Client session over the recording socket, so what processEvent sends ends up in socket.sent.
   */
  private val ws = DefaultClientWebSocketSession(HttpClientCall(HttpClient(CIO)), socket)
  private val tools = listOf(PrintContextTool, InvokeActionTool, GetCurrentCodeTool, GetObjectTool)
  /**
   * Kept across process calls within one test, so the PlayingMessage an audio part creates is seen
   * by its later deltas; JUnit builds a new test instance per test, so tests do not share it.
   */
  private val playingMessages = ConcurrentHashMap<String, PlayingMessage>()
  private val playback = Channel<Pair<ByteArray, CompletableJob>>(Channel.UNLIMITED)

  /**
   * Each call gets a fresh item map, so item bookkeeping is not carried between calls; runBlocking
   * also waits for anything processEvent launches in its scope before returning.
   */
  private fun process(event: String) = runBlocking {
    processEvent(this, voiceEventSerializer.decodeFromString<ServerToClientMessage>(event), tools, ws, LinkedHashMap<String, Item>(), playingMessages, playback)
  }

  /**
   * Takes the next sent frame, waiting up to 5 s, and fails on a cast if it is not a text frame.
   */
  private fun sentJson() = runBlocking { withTimeout(5000) { Json.parseToJsonElement(socket.sent.receive().let { (it as Frame.Text).readText() }).jsonObject } }

  /**
   * Common coordinates for the events below: response r1, item i1, output 0, content 0.
   */
  private val ids = """"response_id":"r1","item_id":"i1","output_index":0,"content_index":0"""

  @Test
  fun `session created answers session update with the four tools`() {
    // The tool names in the reply must keep the order of the tools list above.
    process("""{"type":"session.created","session":{"id":"s1","model":"m","expires_at":1,"instructions":"","tools":[]}}""")
    val update = sentJson()
    assertEquals("session.update", update["type"]!!.jsonPrimitive.content)
    val session = update["session"]!!.jsonObject
    assertEquals(listOf("print_context", "invoke_action", "get_current_code", "get_object"), session["tools"]!!.jsonArray.map { it.jsonObject["name"]!!.jsonPrimitive.content })
    assertEquals("null", session["turn_detection"].toString())
  }

  @Test
  fun `audio chunks go to playback and the entry is dropped once all are played`() {
    // Events run as a server sends them, part added, two deltas, then done, and the resulting
    // entry is keyed by response id r1.
    process("""{"type":"response.content_part.added",$ids,"part":{"type":"audio"}}""")
    process("""{"type":"response.audio.delta",$ids,"delta":"AAECAw=="}""")
    process("""{"type":"response.audio.delta",$ids,"delta":"BAUGBw=="}""")
    process("""{"type":"response.audio.done",$ids}""")
    // Each delta becomes its own playback entry, a byte chunk paired with a job; the two chunks
    // together must be bytes 0 to 7.
    val (first, firstJob) = playback.tryReceive().getOrThrow()
    val (second, secondJob) = playback.tryReceive().getOrThrow()
    assertEquals(listOf<Byte>(0, 1, 2, 3, 4, 5, 6, 7), (first + second).toList())
    // Two 4-byte chunks give 8 bytes, and 8 bytes read as 4 samples means two bytes per sample;
    // completing the first job then credits 4 / 2 = 2 samples as played.
    assertEquals(4, playingMessages["r1"]!!.readSamples)
    firstJob.complete()
    assertEquals(2, playingMessages["r1"]!!.playedSamples)
    secondJob.complete()
    // Once the second job completes, played samples reach the 4 read after done, and the entry is
    // removed.
    assertNull(playingMessages["r1"])
  }

  @Test
  fun `a transcript for an unknown response throws`() {
    // No audio part was announced for r1, so there is no entry to append the transcript to and
    // processing fails.
    assertFailsWith<IllegalStateException> { process("""{"type":"response.audio_transcript.delta",$ids,"delta":"hi"}""") }
  }

  @Test
  fun `a known tool call answers its output then asks for a response, an unknown one sends nothing`() {
    // Common prefix of a completed function_call output item; each call below appends a name and
    // arguments.
    val call = """{"type":"response.output_item.done","response_id":"r1","output_index":0,"item":{"type":"function_call","status":"completed","call_id":"c1","""
    process(call + """"name":"nothing_such","arguments":"{}"}}""")
    // An unknown tool name produces no frame at all.
    assertTrue(socket.sent.isEmpty)
    // get_object with an id that matches nothing still answers, with the message "No object '42'"
    // as its output.
    process(call + """"name":"get_object","arguments":"{\"id\":\"42\"}"}}""")
    val output = sentJson()
    assertEquals("conversation.item.create", output["type"]!!.jsonPrimitive.content)
    val item = output["item"]!!.jsonObject
    assertEquals("function_call_output", item["type"]!!.jsonPrimitive.content)
    assertEquals("c1", item["call_id"]!!.jsonPrimitive.content)
    assertEquals("No object '42'", item["output"]!!.jsonPrimitive.content)
    // The response.create is read after the item.create, so it was sent after the tool's output.
    assertEquals("response.create", sentJson()["type"]!!.jsonPrimitive.content)
  }

  @Test
  fun `a frame that does not decode is skipped, items are kept by id, and a non-text frame ends the session`() {
    fun created(id: String) = """{"type":"conversation.item.created","item":{"type":"message","id":"$id","role":"user","content":[]}}"""
    listOf(
      "not an event",
      created("i1"),
      created("i2"),
      """{"type":"conversation.item.deleted","item_id":"i1"}""",
    ).forEach { socket.incoming.trySend(Frame.Text(it)) }
    // The binary frame is queued last, so every text frame before it is handled before the loop
    // ends.
    socket.incoming.trySend(Frame.Binary(true, byteArrayOf(1)))
    val itemsById = LinkedHashMap<String, Item>()
    val failure = assertFailsWith<IllegalStateException> {
      // ServerEventLoop is invoked with the scope to run in; here it ends by throwing on the
      // binary frame.
      runBlocking { ServerEventLoop(ws, tools, itemsById, playingMessages)(this) }
    }
    assertTrue(failure.message!!.startsWith("Non-text frame"))
    // The undecodable frame was skipped without ending the loop, i1 was removed by its deleted
    // event, and only i2 remains.
    assertEquals(listOf("i2"), itemsById.keys.toList())
  }
}

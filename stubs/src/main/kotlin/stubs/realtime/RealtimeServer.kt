// Stand-in for the realtime speech model server: a websocket server on the loopback address that
// speaks the realtime protocol with the plug-in's own protocol classes. It answers from what it
// receives: a spoken answer plays the last committed turn back, with a transcript computed from
// that turn or from the last tool output; a tool call is sent when one is queued, from standard
// input (`call <tool name> <JSON arguments>`) or by a test through queueCall.
package stubs.realtime

import fleet.plugins.voiceControl.frontend.protocol.ApiError
import fleet.plugins.voiceControl.frontend.protocol.AudioContentPart
import fleet.plugins.voiceControl.frontend.protocol.ClientToServerMessage
import fleet.plugins.voiceControl.frontend.protocol.ErrorMessage
import fleet.plugins.voiceControl.frontend.protocol.FunctionCallItem
import fleet.plugins.voiceControl.frontend.protocol.FunctionCallOutputItem
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferAppend
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferCommit
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferCommitted
import fleet.plugins.voiceControl.frontend.protocol.InputAudioContentPart
import fleet.plugins.voiceControl.frontend.protocol.Item
import fleet.plugins.voiceControl.frontend.protocol.ItemCreate
import fleet.plugins.voiceControl.frontend.protocol.ItemCreated
import fleet.plugins.voiceControl.frontend.protocol.ItemDelete
import fleet.plugins.voiceControl.frontend.protocol.ItemDeleted
import fleet.plugins.voiceControl.frontend.protocol.ItemStatus
import fleet.plugins.voiceControl.frontend.protocol.ItemTruncate
import fleet.plugins.voiceControl.frontend.protocol.ItemTruncated
import fleet.plugins.voiceControl.frontend.protocol.MessageItem
import fleet.plugins.voiceControl.frontend.protocol.Response
import fleet.plugins.voiceControl.frontend.protocol.ResponseAudioDelta
import fleet.plugins.voiceControl.frontend.protocol.ResponseAudioDone
import fleet.plugins.voiceControl.frontend.protocol.ResponseAudioTranscriptDelta
import fleet.plugins.voiceControl.frontend.protocol.ResponseAudioTranscriptDone
import fleet.plugins.voiceControl.frontend.protocol.ResponseContentPartAdded
import fleet.plugins.voiceControl.frontend.protocol.ResponseContentPartDone
import fleet.plugins.voiceControl.frontend.protocol.ResponseCreate
import fleet.plugins.voiceControl.frontend.protocol.ResponseCreated
import fleet.plugins.voiceControl.frontend.protocol.ResponseDone
import fleet.plugins.voiceControl.frontend.protocol.ResponseFunctionCallArgumentsDelta
import fleet.plugins.voiceControl.frontend.protocol.ResponseFunctionCallArgumentsDone
import fleet.plugins.voiceControl.frontend.protocol.ResponseOutputItemAdded
import fleet.plugins.voiceControl.frontend.protocol.ResponseOutputItemDone
import fleet.plugins.voiceControl.frontend.protocol.ResponseStatus
import fleet.plugins.voiceControl.frontend.protocol.ServerToClientMessage
import fleet.plugins.voiceControl.frontend.protocol.Session
import fleet.plugins.voiceControl.frontend.protocol.SessionCreated
import fleet.plugins.voiceControl.frontend.protocol.SessionUpdate
import fleet.plugins.voiceControl.frontend.protocol.SessionUpdated
import fleet.plugins.voiceControl.frontend.protocol.generateRandStr
import fleet.plugins.voiceControl.frontend.protocol.id
import fleet.plugins.voiceControl.frontend.protocol.generateResponseId
import fleet.plugins.voiceControl.frontend.protocol.voiceEventSerializer
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.util.decodeBase64Bytes
import io.ktor.util.encodeBase64
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import io.ktor.websocket.send
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

const val REALTIME_PATH = "/v1/realtime"
private const val BYTES_PER_SECOND = 48000

class RealtimeServer(port: Int) {
  /** Every client message received, in order, by every connection. */
  val received: MutableList<ClientToServerMessage> = CopyOnWriteArrayList()

  /** Every server message sent, in order, on every connection. */
  val sent: MutableList<ServerToClientMessage> = CopyOnWriteArrayList()
  private val toolCalls = ConcurrentLinkedQueue<Pair<String, String>>()

  private val server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
    install(WebSockets)
    routing {
      webSocket(REALTIME_PATH) {
        // Only the Bearer prefix is checked, so any token is accepted, unlike the real service,
        // which rejects a key it does not know.
        if (call.request.headers["Authorization"]?.startsWith("Bearer ") != true) {
          close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Missing bearer token"))
        } else {
          Connection(this, call.request.queryParameters["model"] ?: "").run()
        }
      }
    }
  }

  fun start(wait: Boolean = false) = apply { server.start(wait) }

  fun stop() = server.stop(100, 1000)

  /** Queues a tool call for the next response, from a line such as `call get_object {"id":"1"}`. */
  fun queueCall(line: String) {
    val (command, name, arguments) = line.trim().split(Regex("\\s+"), limit = 3).plus(listOf("", "", "{}")).take(3)
    require(command == "call" && name.isNotEmpty()) { "Expected: call <tool name> <JSON arguments>" }
    toolCalls += name to arguments
  }

  private inner class Connection(private val ws: DefaultWebSocketServerSession, model: String) {
    private var session = Session(id = generateRandStr("sess"), model = model, expiresAt = System.currentTimeMillis() / 1000 + 1800, instructions = "", tools = emptyList())
    private val buffer = ByteArrayOutputStream()
    private var lastTurn = ByteArray(0)
    private var lastItemId: String? = null
    private var toolOutput: String? = null

    suspend fun run() {
      send(SessionCreated(session))
      for (frame in ws.incoming) {
        if (frame !is Frame.Text) continue
        val message = voiceEventSerializer.decodeFromString<ClientToServerMessage>(frame.readText())
        received += message
        handle(message)
      }
    }

    private suspend fun send(message: ServerToClientMessage) {
      ws.send(voiceEventSerializer.encodeToString(ServerToClientMessage.serializer(), message))
      sent += message
    }

    private suspend fun handle(message: ClientToServerMessage) {
      // Messages not matched below get no reply, while the real service answers, for example, a
      // buffer clear with input_audio_buffer.cleared.
      when (message) {
        is SessionUpdate -> {
          val update = message.session
          session = session.copy(
            instructions = update.instructions ?: session.instructions,
            voice = update.voice ?: session.voice,
            turnDetection = update.turnDetection,
            inputAudioTranscription = update.inputAudioTranscription,
            tools = update.tools ?: session.tools,
            toolChoice = update.toolChoice ?: session.toolChoice,
            temperature = update.temperature ?: session.temperature,
          )
          send(SessionUpdated(session))
        }
        is InputAudioBufferAppend -> {
          // Appending never ends a turn here: with server voice activity detection, the real
          // service commits the buffer and answers on its own, but this stub waits for an explicit
          // commit and response request.
          val audio = message.audio.decodeBase64Bytes()
          buffer.write(audio)
          println("Appended ${audio.size} bytes of audio, ${buffer.size()} in the buffer")
        }
        is InputAudioBufferCommit -> {
          if (buffer.size() == 0) {
            send(ErrorMessage(ApiError(type = "invalid_request_error", code = "input_audio_buffer_commit_empty", message = "The input audio buffer is empty")))
            return
          }
          lastTurn = buffer.toByteArray()
          buffer.reset()
          toolOutput = null
          val item = MessageItem(id = generateRandStr("item"), `object` = "realtime.item", status = ItemStatus.COMPLETED, role = "user", content = listOf(InputAudioContentPart()))
          send(InputAudioBufferCommitted(lastItemId, item.id!!))
          created(item, item.id)
        }
        is ItemCreate -> {
          val item = when (val item = message.item) {
            is FunctionCallOutputItem -> item.copy(id = item.id ?: generateRandStr("item")).also { toolOutput = it.output }
            is FunctionCallItem -> item.copy(id = item.id ?: generateRandStr("item"))
            is MessageItem -> item.copy(id = item.id ?: generateRandStr("item"))
          }
          created(item, item.id)
        }
        is ItemTruncate -> send(ItemTruncated(message.itemId, message.contentIndex, message.audioEndMs))
        is ItemDelete -> send(ItemDeleted(message.itemId))
        is ResponseCreate -> respond()
        else -> {}
      }
    }

    private suspend fun created(item: Item, id: String?) {
      send(ItemCreated(lastItemId, item))
      lastItemId = id
    }

    /**
     * The answer ignores the session's instructions, voice and tools: the audio is the user's last
     * committed turn played back, and a tool call is made only when one was queued, where the real
     * model produces its own speech and chooses its own calls.
     */
    private suspend fun respond() {
      val response = Response(id = generateResponseId())
      send(ResponseCreated(response))
      val call = toolCalls.poll()
      val itemId = generateRandStr("item")
      if (call != null) {
        val (name, arguments) = call
        val callId = generateRandStr("call")
        val item = FunctionCallItem(itemId, "realtime.item", ItemStatus.COMPLETED, name, callId, arguments)
        send(ResponseOutputItemAdded(response.id, 0, item.copy(status = ItemStatus.IN_PROGRESS, arguments = "")))
        send(ResponseFunctionCallArgumentsDelta(response.id, itemId, 0, callId, arguments))
        send(ResponseFunctionCallArgumentsDone(response.id, itemId, 0, callId, arguments))
        send(ResponseOutputItemDone(response.id, 0, item))
        send(ResponseDone(response.copy(status = ResponseStatus.COMPLETED, output = listOf(item))))
        return
      }
      val transcript = toolOutput?.let { "The tool answered: $it" }
        ?: "You spoke for %.1f seconds.".format(lastTurn.size.toDouble() / BYTES_PER_SECOND)
      val part = AudioContentPart(transcript)
      val item = MessageItem(itemId, "realtime.item", ItemStatus.COMPLETED, "assistant", listOf(part))
      send(ResponseOutputItemAdded(response.id, 0, item.copy(status = ItemStatus.IN_PROGRESS, content = emptyList())))
      send(ResponseContentPartAdded(response.id, itemId, 0, 0, AudioContentPart()))
      lastTurn.asList().chunked(BYTES_PER_SECOND / 5).forEach {
        send(ResponseAudioDelta(response.id, itemId, 0, 0, it.toByteArray().encodeBase64()))
      }
      send(ResponseAudioTranscriptDelta(response.id, itemId, 0, 0, transcript))
      send(ResponseAudioTranscriptDone(response.id, itemId, 0, 0, transcript))
      send(ResponseAudioDone(response.id, itemId, 0, 0))
      send(ResponseContentPartDone(response.id, itemId, 0, 0, part))
      send(ResponseOutputItemDone(response.id, 0, item))
      send(ResponseDone(response.copy(status = ResponseStatus.COMPLETED, output = listOf(item))))
      println("Answered with ${lastTurn.size} bytes of audio: $transcript")
    }
  }
}

/** Starts the server on 127.0.0.1 at the port given as the first argument. */
fun main(args: Array<String>) {
  val server = RealtimeServer(args.firstOrNull()?.toInt() ?: 8765).start()
  println("Realtime stand-in listening on ws://127.0.0.1:${args.firstOrNull() ?: 8765}$REALTIME_PATH")
  generateSequence(::readLine).forEach { line ->
    runCatching { server.queueCall(line) }.onFailure { println(it.message) }.onSuccess { println("Queued: $line") }
  }
  Thread.currentThread().join()
}

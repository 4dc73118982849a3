/*
 * Connects the local sound system to a realtime voice session over a websocket. Microphone and
 * speaker lines are chosen from the device settings, or from the system default, and must match
 * one fixed PCM format. Outgoing messages are encoded as text frames. `processEvent` handles each
 * server event: it keeps the conversation items in `itemsById` and keeps per-response playback
 * counters in `playingMessages`. Each decoded audio chunk goes to the player channel together with
 * a job, and when that job completes the played counters advance. Function-call items run a tool,
 * send its output back and then request a new response.
 */
package fleet.plugins.voiceControl.frontend

import ai.grazie.model.task.library.v2.chat.TasksChatFunctionResponseMessage

import fleet.ai.frontend.functions.AiFunctionTool
import fleet.ai.frontend.functions.GetCurrentCodeTool
import fleet.ai.frontend.functions.GetObjectTool
import fleet.ai.frontend.functions.InvokeActionTool
import fleet.ai.frontend.functions.PrintContextTool
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.frontend.settings.queryFrontendSettings
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.plugins.voiceControl.frontend.protocol.AudioContentPart
import fleet.plugins.voiceControl.frontend.protocol.ClientToServerMessage
import fleet.plugins.voiceControl.frontend.protocol.ErrorMessage
import fleet.plugins.voiceControl.frontend.protocol.FunctionCallItem
import fleet.plugins.voiceControl.frontend.protocol.FunctionCallOutputItem
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferCleared
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferCommitted
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferSpeechStarted
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferSpeechStopped
import fleet.plugins.voiceControl.frontend.protocol.Item
import fleet.plugins.voiceControl.frontend.protocol.ItemCreate
import fleet.plugins.voiceControl.frontend.protocol.ItemCreated
import fleet.plugins.voiceControl.frontend.protocol.ItemDeleted
import fleet.plugins.voiceControl.frontend.protocol.ItemInputAudioTranscriptionCompleted
import fleet.plugins.voiceControl.frontend.protocol.ItemInputAudioTranscriptionFailed
import fleet.plugins.voiceControl.frontend.protocol.ItemTruncated
import fleet.plugins.voiceControl.frontend.protocol.MessageItem
import fleet.plugins.voiceControl.frontend.protocol.RateLimitsUpdated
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
import fleet.plugins.voiceControl.frontend.protocol.ResponseTextDelta
import fleet.plugins.voiceControl.frontend.protocol.ResponseTextDone
import fleet.plugins.voiceControl.frontend.protocol.ServerToClientMessage
import fleet.plugins.voiceControl.frontend.protocol.Session
import fleet.plugins.voiceControl.frontend.protocol.SessionCreated
import fleet.plugins.voiceControl.frontend.protocol.SessionUpdate
import fleet.plugins.voiceControl.frontend.protocol.SessionUpdateParams
import fleet.plugins.voiceControl.frontend.protocol.SessionUpdated
import fleet.plugins.voiceControl.frontend.protocol.Voices
import fleet.plugins.voiceControl.frontend.protocol.id
import fleet.plugins.voiceControl.frontend.protocol.toTool
import fleet.plugins.voiceControl.frontend.protocol.voiceEventSerializer
import fleet.plugins.voiceControl.frontend.protocol.withVoiceClientSession
import fleet.util.enumSetOf
import fleet.util.async.use
import fleet.util.channels.channels

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.util.decodeBase64Bytes
import io.ktor.websocket.Frame

import java.util.concurrent.ConcurrentHashMap

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.Mixer
import javax.sound.sampled.SourceDataLine
import javax.sound.sampled.TargetDataLine

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

internal val logger by lazy { fleet.util.logging.logger {} }

/**
 * An empty string is the default and means no device was chosen; `getInputDataLine` and
 * `getOutputDataLine` then fall back to the system default line.
 */
val inputDeviceSetting =
  SettingsKey("voice.input.device", "", String.serializer(), false, locations = enumSetOf(SettingsLocation.LOCAL))
val outputDeviceSetting =
  SettingsKey("voice.output.device", "", String.serializer(), false, locations = enumSetOf(SettingsLocation.LOCAL))

/**
 * 24000 Hz, 16-bit, mono, signed, little-endian PCM. Every line lookup uses this format, and
 * `processEvent` uses its 2-byte sample size to turn audio byte counts into sample counts.
 */
val audioFormat =
  AudioFormat(
    24000.0f,
    16,
    1,
    true,
    false,
  )

/**
 * Keeps only mixers that can supply a line in `audioFormat`, and returns their names; the set
 * collapses duplicate names into one.
 */
private fun getInputDevices(): Set<String> {
  val mixerInfos = AudioSystem.getMixerInfo()
  return mixerInfos.filter { it.toInputDataLine() != null }.map { it.name }.toSet()
}

private fun getOutputDevices(): Set<String> {
  val mixerInfos = AudioSystem.getMixerInfo()
  return mixerInfos.filter { it.toOutputDataLine() != null }.map { it.name }.toSet()
}

/**
 * The `check` throws `IllegalStateException` when no line in the system supports `audioFormat`. In
 * that case `toInputDataLine` throws instead of returning null.
 */
private fun getInputDataLineInfo(): DataLine.Info {
  val info = DataLine.Info(TargetDataLine::class.java, audioFormat)
  check(AudioSystem.isLineSupported(info))
  return info
}

/**
 * Returns null if the mixer does not support the format, if `getLine` throws, or if the line is
 * not a `TargetDataLine`. The line is obtained but not opened.
 */
private fun Mixer.Info.toInputDataLine(): TargetDataLine? {
  val mixer = AudioSystem.getMixer(this)
  val inputDataLine = getInputDataLineInfo()
  if (!mixer.isLineSupported(inputDataLine)) {
    return null
  }
  return runCatching { mixer.getLine(inputDataLine) as? TargetDataLine }.getOrNull()
}

private fun getOutputDataLineInfo(): DataLine.Info {
  val info = DataLine.Info(SourceDataLine::class.java, audioFormat)
  check(AudioSystem.isLineSupported(info))
  return info
}

/**
 * Mirrors `toInputDataLine` for playback lines: it returns null on an unsupported format, a failed
 * `getLine`, or a line of the wrong type.
 */
private fun Mixer.Info.toOutputDataLine(): SourceDataLine? {
  val mixer = AudioSystem.getMixer(this)
  val outputDataLine = getOutputDataLineInfo()
  if (!mixer.isLineSupported(outputDataLine)) {
    return null
  }
  return runCatching { mixer.getLine(outputDataLine) as? SourceDataLine }.getOrNull()
}

/**
 * An empty setting becomes null, so no mixer name matches it. If the named mixer is missing or
 * cannot supply a line, the system default line is used instead. When several mixers share a name,
 * the first one wins.
 */
fun getInputDataLine(): TargetDataLine {
  val settingValue = queryFrontendSettings(inputDeviceSetting).takeIf { it != "" }
  val settingDataLine =
    AudioSystem.getMixerInfo().find { it.name == settingValue }?.toInputDataLine()
  return settingDataLine ?: AudioSystem.getLine(getInputDataLineInfo()) as TargetDataLine
}

/**
 * Uses the same resolution as `getInputDataLine`, but for playback. The fallback
 * `AudioSystem.getLine` can throw if no default line is available.
 */
fun getOutputDataLine(): SourceDataLine {
  val settingValue = queryFrontendSettings(outputDeviceSetting).takeIf { it != "" }
  val settingDataLine =
    AudioSystem.getMixerInfo().find { it.name == settingValue }?.toOutputDataLine()
  return settingDataLine ?: AudioSystem.getLine(getOutputDataLineInfo()) as SourceDataLine
}

/**
 * The line is resolved as soon as this function is called, but the loop only runs when the flow is
 * collected. Each collection reuses the same line.
 */
suspend fun streamingMicRecognize(stopRequested: Deferred<Unit>): Flow<SpeechEvent> {
  logger.debug("Starting mic streaming")
  val targetDataLine: TargetDataLine = getInputDataLine()
  return flow<SpeechEvent> {
    MicStreamingLoop(targetDataLine, stopRequested, this@flow).run()
  }
}

/**
 * With `withNulls`, a separate `Json` with `explicitNulls` writes null fields as `null` instead of
 * leaving them out. The replace only removes the exact text that ends in a trailing comma.
 */
@OptIn(ExperimentalSerializationApi::class)
internal fun ClientToServerMessage.toFrame(withNulls: Boolean = false) =
    Frame.Text(
        (if (withNulls) Json(voiceEventSerializer) { explicitNulls = true } else voiceEventSerializer)
            .encodeToString(this)
            // Drop the stray LinkedHashMap type discriminator from the encoded message
            .replace(""""event":"kotlin.collections.LinkedHashMap",""", "")
    )

/**
 * Each worker run builds its own item map and passes it to the session runner, together with the
 * fixed list of four tools.
 */
fun ContributionScope.registerVoiceButtonWorker() {
  worker {
    val tools =
      listOf<AiFunctionTool>(
        PrintContextTool,
        InvokeActionTool,
        GetCurrentCodeTool,
        GetObjectTool
      )
    val itemsById = LinkedHashMap<String, Item>()
    withVoiceClientSession { VoiceSessionRunner(tools, itemsById).run(this) }
  }
}

/**
 * Returns null when no tool has the requested name, and the caller then sends nothing. The
 * arguments must parse to a JSON object. The output carries the call's `callId` so the server can
 * match it to the call.
 */
private suspend fun processToolCall(
  tools: List<AiFunctionTool>,
  item: FunctionCallItem,
): FunctionCallOutputItem? {
  logger.debug { "PROCESSING CALL $item" }
  val tool =
    tools.find { it.name == item.name }
      ?: run {
        logger.debug { "Can't find tool ${item.name}" }
        return null
      }
  val args = Json.parseToJsonElement(item.arguments) as JsonObject
  val answer = tool.doEvalSafe(args)
  val result = (answer as TasksChatFunctionResponseMessage).result
  logger.debug { "ANSWERING WITH $result" }
  return FunctionCallOutputItem(
    callId = item.callId,
    output = result,
  )
}

/**
 * Handles one server event. Most event types are ignored; the ones that change state update
 * `itemsById` or `playingMessages`, or send frames on `ws`.
 */
internal suspend fun processEvent(
  coroutineScope: CoroutineScope,
  event: ServerToClientMessage,
  tools: List<AiFunctionTool>,
  ws: DefaultClientWebSocketSession,
  itemsById: LinkedHashMap<String, Item>,
  playingMessages: ConcurrentHashMap<String, PlayingMessage>,
  audioPlaybackChannel: SendChannel<Pair<ByteArray, CompletableJob>>,
) {
  when (event) {
    is SessionCreated -> {
      logger.info("=========== Session started. session=${event.session}")
      val configuration = getSessionConfiguration(event.session, tools)
      logger.info("            Updating config:\n$configuration")
      // Sent with explicit nulls, so that `turnDetection = null` reaches the server as a value and
      // is not dropped.
      ws.send(configuration.toFrame(withNulls = true))
    }
    is SessionUpdated -> {}
    is ErrorMessage -> logger.warn { "ERROR: ${event.error}" }
    is InputAudioBufferCommitted -> {}
    is InputAudioBufferCleared -> {}
    is InputAudioBufferSpeechStarted -> {}
    is InputAudioBufferSpeechStopped -> {}
    is ItemCreated -> {
      val item = event.item
      // A repeated id overwrites the stored item, and the entry keeps its original position in the
      // `LinkedHashMap`.
      itemsById[item.id] = item
    }
    is ItemTruncated -> {}
    is ItemDeleted -> {
      itemsById.remove(event.itemId)
    }
    is ResponseCreated -> {}
    is ResponseDone -> {}
    is ResponseContentPartAdded -> {
      // Only audio parts create a playback entry. The entry is keyed by response id, so a second
      // audio part in the same response replaces it with zeroed counters and a new job.
      if (event.part is AudioContentPart) {
        val responseId = event.responseId
        playingMessages[responseId] = PlayingMessage(
          added = false,
          playbackJob = Job(),
          readChars = 0,
          playedChars = 0,
          readSamples = 0,
          playedSamples = 0,
        )
      }
    }
    is ResponseContentPartDone -> {}
    is ResponseOutputItemAdded -> {}
    is ResponseAudioDelta -> {
      val responseId = event.responseId
      // A missing entry is only logged here; the `!!` on the next lines then throws
      // `NullPointerException`.
      if (!playingMessages.containsKey(responseId)) {
        logger.error { "Adding content to non-existent message. event=$event" }
      }
      val audioData = event.delta.decodeBase64Bytes()
      // Example: a 4800-byte delta divided by 2 bytes per sample gives 2400 samples, which is 0.1
      // s at 24 kHz.
      val sampleCount = audioData.size / (audioFormat.sampleSizeInBits / 8)
      // Snapshot of how many transcript characters had arrived when this chunk was queued. When
      // the chunk finishes playing, `playedChars` is set to this value.
      val charsNow = playingMessages[responseId]!!.readChars
      val messageJob = playingMessages[responseId]!!.playbackJob
      playingMessages.compute(responseId) { _, it ->
        requireNotNull(it).copy(readSamples = it.readSamples + sampleCount)
      }

      // The chunk job is a child of the message job, so cancelling the message also cancels its
      // queued chunks. The completion handler runs on completion or cancellation, but it updates
      // counters only while the message job is still active.
      val audioJob = Job(parent = messageJob)
      audioJob.invokeOnCompletion {
        if (messageJob.isActive) {
          playingMessages.compute(responseId) { _, it ->
            requireNotNull(it).copy(playedSamples = it.playedSamples + sampleCount, playedChars = charsNow).let {
              // Removes the entry once the audio is marked done and every sample read has been
              // played. Example: two chunks of 2400 samples give `readSamples` 4800. After
              // `ResponseAudioDone` sets `added`, the second chunk's completion brings
              // `playedSamples` to 4800 and the entry is dropped.
              if (it.added && it.readSamples == it.playedSamples) null else it
            }
          }
        }
      }
      // Suspends while the player channel is full, which makes the event handling wait for
      // playback.
      audioPlaybackChannel.send(audioData to audioJob)
    }
    is ResponseAudioDone -> {
      val responseId = event.responseId
      // Ignores the done event for unknown responses and for responses whose playback job is no
      // longer active.
      if (!playingMessages.containsKey(responseId) || !playingMessages[responseId]!!.playbackJob.isActive) {
        return
      }
      // If every sample has already played when the done event arrives, the entry is removed here.
      // Otherwise the last chunk's completion handler removes it later.
      playingMessages.compute(responseId) { _, it ->
        requireNotNull(it).copy(added = true).let {
          // Deallocate unless we haven't yet played everything
          if (it.readSamples == it.playedSamples) null else it
        }
      }
    }
    is ResponseAudioTranscriptDelta -> {
      val responseId = event.responseId
      // Unlike audio deltas, which only log an error, a transcript delta for an unknown response
      // throws `IllegalStateException`.
      check(playingMessages.containsKey(responseId)) {
        "Adding content to non-existent message. event=$event"
      }
      logger.debug("Received text ${event.delta}")
      // Counts UTF-16 chars of the delta, not code points.
      playingMessages.compute(responseId) { _, it ->
        requireNotNull(it).copy(readChars = it.readChars + event.delta.length)
      }
    }
    is ResponseAudioTranscriptDone -> {}
    is ResponseFunctionCallArgumentsDelta -> {}
    is ResponseFunctionCallArgumentsDone -> {}
    is ResponseTextDelta -> {}
    is ResponseTextDone -> {}
    is ResponseOutputItemDone -> {
      val item = event.item
      when (item) {
        is FunctionCallItem -> {
          // Runs in the caller's scope so that a slow tool does not hold up the handling of later
          // events. The output item is sent before `ResponseCreate`, so the next response can use
          // it.
          coroutineScope.launch {
            val result = processToolCall(tools, item) ?: return@launch
            ws.send(ItemCreate(item = result).toFrame())
            ws.send(ResponseCreate().toFrame())
          }
        }
        is MessageItem -> {}
      }
    }
    is ItemInputAudioTranscriptionCompleted -> {
      logger.info("TRANSCRIPTION: ${event.transcript}")
    }
    is ItemInputAudioTranscriptionFailed -> {}
    is RateLimitsUpdated -> {}
  }
}

/**
 * Copies the model, formats, transcription, tool choice and limits from the session the server
 * reported. It replaces the instructions and voice, sets `turnDetection` to null, and builds tools
 * from each `AiFunctionTool`'s `llmFunction`.
 */
private fun getSessionConfiguration(
  session: Session,
  tools: List<AiFunctionTool>,
) = SessionUpdate(
  SessionUpdateParams(
    model = session.model,
    modalities = session.modalities,
    instructions =
      "You are a helpful assistant. You are a part of Fleet Code Editor, and are able to help with various functionality inside the program. Be useful, concrete, and concise, but also cheerful." +
        "Answer in the language of the user where it makes sense.",
    voice = Voices.Alloy,
    turnDetection = null,
    inputAudioFormat = session.inputAudioFormat,
    outputAudioFormat = session.outputAudioFormat,
    inputAudioTranscription = session.inputAudioTranscription,
    tools = tools.map { it.llmFunction().toTool() },
    toolChoice = session.toolChoice,
    temperature = session.temperature,
    maxResponseOutputTokens = session.maxResponseOutputTokens,
  )
)

internal suspend fun withAudioPlayer(
  block: suspend (SendChannel<Pair<ByteArray, CompletableJob>>) -> Unit,
) {
  coroutineScope {
    // Capacity is 250 * 256 = 64000 queued chunks. `coroutineScope` returns only after the player
    // loop and the block have both finished.
    val (audioSendChannel, audioReceiveChannel) = channels<Pair<ByteArray, CompletableJob>>(250 * 256)
    // Playback runs in its own job for as long as the block is using the channel
    launch { AudioPlayerLoop(audioReceiveChannel).run() }
      .use(AudioPlayerBlock(block, audioSendChannel))
  }
}

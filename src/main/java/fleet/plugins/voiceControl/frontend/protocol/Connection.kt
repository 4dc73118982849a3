/*
 * Sets up the realtime voice connection: converting between Tool and LLMFunction, building an
 * authenticated HTTP client with WebSocket support, a JSON configuration that encodes and decodes
 * protocol messages by their "type" field, and default server-side voice activity detection
 * settings. withVoiceClientSession is the entry point. It calls createVoiceClient, and if no token
 * is available it returns without opening a socket. Otherwise it connects to the URL from frontend
 * settings and runs the caller's block inside the session. The subclasses registered in
 * voiceEventSerializer decide which message types that serializer can read or write.
 */
package fleet.plugins.voiceControl.frontend.protocol

import ai.grazie.model.llm.chat.function.LLMFunction
import fleet.frontend.settings.queryFrontendSettings
import fleet.net.HttpClientApi
import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.timeout
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import kotlin.coroutines.coroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.json.ClassDiscriminatorMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/**
 * Tool's type field is not carried over, so a round trip through toTool always comes back with
 * type "function".
 */
fun Tool.toLLMFunction(): LLMFunction {
    return LLMFunction(
        name = name,
        description = description,
        parameters = parameters
    )
}

/**
 * The type is always set to "function", whatever the source function is.
 */
fun LLMFunction.toTool(): Tool {
    return Tool(
        type = "function",
        name = name,
        description = description,
        parameters = parameters
    )
}

suspend fun createVoiceClient(): HttpClient? {
    // A missing token gives null instead of an exception, and withVoiceClientSession treats that
    // null as "do not connect".
    val token = getOpenAiToken() ?: return null
    // The !! throws if the coroutine context has no HttpClientApi element. config builds a new
    // client from the shared one's settings plus the plugins below.
    return coroutineContext[HttpClientApi]!!.httpClient().config {
        // Needed so that the timeout block in withVoiceClientSession takes effect, because Ktor's
        // per-request timeout requires this plugin.
        install(HttpTimeout)
        install(WebSockets) {
            // 30 seconds converts to 30000 ms between pings, which keeps an idle socket alive.
            pingIntervalMillis = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds
        }
        // DefaultRequest adds both headers to every request from this client, including the
        // WebSocket handshake.
        install(DefaultRequest) {
            header("Authorization", "Bearer $token")
            header("OpenAI-Beta", "realtime=v1")
        }
    }
}

/**
 * Built once, on first use, and shared by all callers afterwards.
 */
val voiceEventSerializer: Json by lazy {
    Json {
        encodeDefaults = true
        // Null properties are left out when encoding, and missing nullable fields decode as null.
        explicitNulls = false
        classDiscriminator = "type"
        // With POLYMORPHIC mode the "type" field is written only for values serialized through one
        // of the polymorphic bases below.
        classDiscriminatorMode = ClassDiscriminatorMode.POLYMORPHIC
        // Kotlin property names map to JSON names, for example prefixPaddingMs becomes
        // prefix_padding_ms.
        namingStrategy = JsonNamingStrategy.SnakeCase
        serializersModule = SerializersModule {
            // A server message whose "type" matches none of these subclasses fails to decode.
            polymorphic(ServerToClientMessage::class) {
                subclass(ErrorMessage::class)
                subclass(SessionUpdated::class)
                subclass(SessionCreated::class)
                subclass(InputAudioBufferCleared::class)
                subclass(InputAudioBufferCommitted::class)
                subclass(InputAudioBufferSpeechStarted::class)
                subclass(InputAudioBufferSpeechStopped::class)
                subclass(ItemCreated::class)
                subclass(ItemTruncated::class)
                subclass(ItemDeleted::class)
                subclass(ItemInputAudioTranscriptionCompleted::class)
                subclass(ItemInputAudioTranscriptionFailed::class)
                subclass(ResponseCreated::class)
                subclass(ResponseDone::class)
                subclass(ResponseOutputItemAdded::class)
                subclass(ResponseOutputItemDone::class)
                subclass(ResponseContentPartAdded::class)
                subclass(ResponseContentPartDone::class)
                subclass(ResponseTextDelta::class)
                subclass(ResponseTextDone::class)
                subclass(ResponseAudioTranscriptDelta::class)
                subclass(ResponseAudioTranscriptDone::class)
                subclass(ResponseAudioDelta::class)
                subclass(ResponseAudioDone::class)
                subclass(ResponseFunctionCallArgumentsDelta::class)
                subclass(ResponseFunctionCallArgumentsDone::class)
                subclass(RateLimitsUpdated::class)
            }
            polymorphic(ClientToServerMessage::class) {
                subclass(SessionUpdate::class)
                subclass(InputAudioBufferAppend::class)
                subclass(InputAudioBufferCommit::class)
                subclass(InputAudioBufferClear::class)
                subclass(ItemCreate::class)
                subclass(ItemTruncate::class)
                subclass(ItemDelete::class)
                subclass(ResponseCreate::class)
                subclass(ResponseCancel::class)
                subclass(UpdateConversationConfig::class)
            }
            polymorphic(Item::class) {
                subclass(FunctionCallItem::class)
                subclass(FunctionCallOutputItem::class)
                subclass(MessageItem::class)
            }
            // FunctionCallItem and MessageItem are registered under both Item and OutputItem,
            // while FunctionCallOutputItem is registered only as an Item.
            polymorphic(OutputItem::class) {
                subclass(FunctionCallItem::class)
                subclass(MessageItem::class)
            }
            polymorphic(ContentPart::class) {
                subclass(AudioContentPart::class)
                subclass(TextContentPart::class)
                subclass(InputAudioContentPart::class)
                subclass(InputTextContentPart::class)
            }
        }
    }
}

suspend fun withVoiceClientSession(block: suspend DefaultClientWebSocketSession.() -> Unit) {
    val client = createVoiceClient() ?: return
    // The model is given in the URL setting; changing it changes which realtime protocol version
    // the server speaks, and the OpenAI-Beta header must match.
    return client.webSocket(urlString = queryFrontendSettings(realtimeUrlSetting), request = {
        timeout {
            // Long.MAX_VALUE effectively removes the request timeout, so a long-lived voice socket
            // is not cut off.
            requestTimeoutMillis = Long.MAX_VALUE
        }
    }, block = block)
}

const val VAD_THRESHOLD_DEFAULT = 0.5
const val VAD_PREFIX_PADDING_MS_DEFAULT = 300
const val VAD_SILENCE_DURATION_MS_DEFAULT = 200

/**
 * Gives threshold 0.5, 300 ms of prefix padding and 200 ms of silence to end a turn.
 */
val DEFAULT_TURN_DETECTION = ServerVAD(
    threshold = VAD_THRESHOLD_DEFAULT,
    prefixPaddingMs = VAD_PREFIX_PADDING_MS_DEFAULT,
    silenceDurationMs = VAD_SILENCE_DURATION_MS_DEFAULT
)

val Item.id: String
    get() {
        // The when has no else branch, so a new Item subtype needs a branch here. requireNotNull
        // throws IllegalArgumentException when the item's id is null.
        return requireNotNull(when (this) {
            is FunctionCallItem -> id
            is FunctionCallOutputItem -> id
            is MessageItem -> id
        })
    }

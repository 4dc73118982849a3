/*
 * Fixes the JSON form of the protocol: client messages are encoded through toFrame and compared as
 * parsed JSON, so key order and spacing do not matter, and server messages are decoded with
 * voiceEventSerializer. It also checks reading Item.id, converting between Tool and LLMFunction
 * both ways, and the shape of random ids.
 */
package fleet.plugins.voiceControl.frontend.protocol

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import fleet.plugins.voiceControl.frontend.toFrame
import io.ktor.websocket.readText
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class ProtocolTest {
  private fun json(text: String) = Json.parseToJsonElement(text)
  /**
   * withNulls is passed to toFrame; with it, null fields are written as JSON null instead of being
   * left out.
   */
  private fun encoded(message: ClientToServerMessage, withNulls: Boolean = false) = json(message.toFrame(withNulls).readText())
  private fun decode(text: String) = voiceEventSerializer.decodeFromString<ServerToClientMessage>(text)

  @Test
  fun `client messages encode to the protocol's JSON`() {
    assertEquals(json("""{"type":"input_audio_buffer.append","audio":"AAE="}"""), encoded(InputAudioBufferAppend("AAE=")))
    // Messages without fields encode to only their type.
    assertEquals(json("""{"type":"input_audio_buffer.commit"}"""), encoded(InputAudioBufferCommit()))
    assertEquals(json("""{"type":"response.create"}"""), encoded(ResponseCreate()))
    // Field names appear in snake case, e.g. audioEndMs as "audio_end_ms", and the serial name
    // becomes "type".
    assertEquals(json("""{"type":"conversation.item.truncate","item_id":"i1","content_index":0,"audio_end_ms":1500}"""), encoded(ItemTruncate("i1", 0, 1500)))
    assertEquals(
      json("""{"type":"conversation.item.create","item":{"type":"function_call_output","call_id":"c1","output":"done"}}"""),
      encoded(ItemCreate(item = FunctionCallOutputItem(callId = "c1", output = "done"))),
    )
    // Only instructions, voice and turnDetection are set; turnDetection must still appear, as JSON
    // null, which is why withNulls is on.
    val update = encoded(SessionUpdate(SessionUpdateParams(instructions = "Hi", voice = Voices.Alloy, turnDetection = null)), withNulls = true).jsonObject
    assertEquals("session.update", update["type"].toString().trim('"'))
    val session = update["session"]!!.jsonObject
    assertEquals(json("null"), session["turn_detection"])
    assertEquals(json("\"alloy\""), session["voice"])
  }

  @Test
  fun `server messages decode from the protocol's JSON`() {
    val created = decode(
      """{"type":"session.created","event_id":"e1","session":{"id":"s1","model":"m","expires_at":1,"instructions":"","tools":[],"turn_detection":null}}"""
    ) as SessionCreated
    // An event_id in the input replaces the generated default.
    assertEquals("e1", created.eventId)
    assertEquals("m", created.session.model)
    val part = decode(
      """{"type":"response.content_part.added","response_id":"r1","item_id":"i1","output_index":0,"content_index":0,"part":{"type":"audio","transcript":"hi"}}"""
    ) as ResponseContentPartAdded
    // The "audio" tag selects AudioContentPart, and the missing audio field is accepted.
    assertEquals(AudioContentPart("hi"), part.part)
    val done = decode(
      """{"type":"response.output_item.done","response_id":"r1","output_index":0,"item":{"type":"function_call","status":"completed","name":"get_object","call_id":"c1","arguments":"{}"}}"""
    ) as ResponseOutputItemDone
    // item is an OutputItem; the "function_call" tag selects FunctionCallItem and "completed" maps
    // to ItemStatus.COMPLETED.
    assertEquals(FunctionCallItem(status = ItemStatus.COMPLETED, name = "get_object", callId = "c1", arguments = "{}"), done.item)
    val error = decode("""{"type":"error","error":{"type":"invalid_request_error","message":"bad"}}""") as ErrorMessage
    assertEquals(ApiError("invalid_request_error", message = "bad"), error.error)
    // An unknown type is rejected rather than ignored.
    assertFailsWith<SerializationException> { decode("""{"type":"response.unknown"}""") }
  }

  @Test
  fun `an item's id is required when read`() {
    assertEquals("i1", (MessageItem(id = "i1", role = "user", content = emptyList()) as Item).id)
    // Reading id throws IllegalArgumentException when the item has none, as a
    // FunctionCallOutputItem here.
    assertFailsWith<IllegalArgumentException> { (FunctionCallOutputItem(callId = "c", output = "o") as Item).id }
  }

  @Test
  fun `tools and LLM functions convert both ways`() {
    val parameters = LLMFunctionParameters(buildJsonObject { put("id", JsonObject(emptyMap())) }, listOf("id"))
    val function = LLMFunction("get_object", "Describes an object", parameters)
    // toTool copies name, description and parameters and sets type "function"; toLLMFunction must
    // give back an equal function.
    val tool = function.toTool()
    assertEquals(Tool("function", "get_object", "Describes an object", parameters), tool)
    assertEquals(function, tool.toLLMFunction())
  }

  @Test
  fun `random ids carry their prefix and length`() {
    // Each id is its prefix, an underscore, then the requested count of letters or digits: 16 for
    // response and event ids, 4 here.
    assertTrue(Regex("resp_[a-zA-Z0-9]{16}").matches(generateResponseId()))
    assertTrue(Regex("event_[a-zA-Z0-9]{16}").matches(generateEventId()))
    assertTrue(Regex("cevt_[a-zA-Z0-9]{4}").matches(generateRandStr("cevt", 4)))
  }
}

/*
 * Runs the plug-in end to end: the host starts once per class, with system properties pointing the
 * microphone at a WAV of a one-second tone, the speaker at a temp file and the realtime URL at a
 * local RealtimeServer. Each test performs turns through the "Invoke Voice Assistant" action, then
 * inspects what the server received and sent and what the speaker file holds. The server and host
 * are shared across tests, so each turn measures from the message count at its start rather than
 * from zero.
 */
package fleet.plugins.voiceControl.frontend

import fleet.frontend.actions.Action
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.voiceControl.frontend.protocol.ClientToServerMessage
import fleet.plugins.voiceControl.frontend.protocol.FunctionCallOutputItem
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferAppend
import fleet.plugins.voiceControl.frontend.protocol.InputAudioBufferCommit
import fleet.plugins.voiceControl.frontend.protocol.ItemCreate
import fleet.plugins.voiceControl.frontend.protocol.ItemTruncate
import fleet.plugins.voiceControl.frontend.protocol.ResponseCreate
import fleet.plugins.voiceControl.frontend.protocol.ResponseDone
import fleet.plugins.voiceControl.frontend.protocol.SessionUpdate
import io.ktor.util.decodeBase64Bytes
import java.io.ByteArrayInputStream
import java.io.File
import java.net.ServerSocket
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import stubs.host.startHost
import stubs.realtime.REALTIME_PATH
import stubs.realtime.RealtimeServer
import stubs.sound.MIXER_NAME
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The plug-in's worker, as load registers it, against the realtime and sound stand-ins. */
class VoiceSessionTest {
  companion object {
    /** One second of a 440 Hz tone, in the plug-in's format. */
    private val tone = ByteArray(48000).also { pcm ->
      for (i in 0 until 24000) {
        // Sample i of a 440 Hz sine at 24000 samples per second with amplitude 8000, stored as
        // 16-bit little-endian, low byte then high byte; 24000 samples times 2 bytes fill the
        // 48000-byte array.
        val sample = (8000 * sin(2 * Math.PI * 440 * i / 24000)).toInt()
        pcm[2 * i] = sample.toByte()
        pcm[2 * i + 1] = (sample shr 8).toByte()
      }
    }
    private val speaker = File.createTempFile("speaker", ".wav")
    private lateinit var server: RealtimeServer

    @BeforeClass
    @JvmStatic
    fun start() {
      val microphone = File.createTempFile("microphone", ".wav")
      // The length argument counts sample frames, so 24000 covers the whole tone in the format
      // this package declares as audioFormat.
      AudioSystem.write(AudioInputStream(ByteArrayInputStream(tone), audioFormat, 24000), AudioFileFormat.Type.WAVE, microphone)
      // Binding port 0 yields a free port, which is released again before the server starts on it.
      val port = ServerSocket(0).use { it.localPort }
      server = RealtimeServer(port).start()
      // Set before startHost, so they are in place when the plug-in starts.
      System.setProperty("voice.stub.microphone", microphone.path)
      System.setProperty("voice.stub.speaker", speaker.path)
      System.setProperty("voice.input.device", MIXER_NAME)
      System.setProperty("openai.token", "test-token")
      System.setProperty("openai.realtime.url", "ws://127.0.0.1:$port$REALTIME_PATH?model=test-model")
      startHost(CoroutineScope(SupervisorJob() + Dispatchers.Default))
      // Setup waits until the session has been configured, so no test starts a turn before
      // session.update.
      waitFor("session.update") { server.received.any { it is SessionUpdate } }
    }

    @AfterClass
    @JvmStatic
    fun stop() = server.stop()
  }

  /**
   * Snapshots the received list and skips the first from messages, leaving only this turn's
   * traffic.
   */
  private fun receivedSince(from: Int): List<ClientToServerMessage> = server.received.toList().drop(from)

  /**
   * Joins the decoded audio of every append message since from, in order, for comparison with the
   * tone.
   */
  private fun appendedSince(from: Int) =
    receivedSince(from).filterIsInstance<InputAudioBufferAppend>().flatMap { it.audio.decodeBase64Bytes().asList() }.toByteArray()

  /** The speaker's length when the last turn stopped, before its answer came. */
  private var speakerAtStop = 0L

  /**
   * Runs "Invoke Voice Assistant", lets the whole recording stream, then stops as the header button
   * does; returns once the answer has arrived, as a turn started while it streams in ends the session.
   */
  private fun turn(): Int {
    // from marks where this turn's traffic starts; answered counts the ResponseDone events so far,
    // so the new one can be detected.
    val from = server.received.size
    val answered = server.sent.count { it is ResponseDone }
    ContributionScope.contributions.filterIsInstance<Action>().single { it.id == VoiceControlTriggers.StartDictation }.callback()
    // Waits until all 48000 tone bytes have been appended.
    waitFor("the recording") { appendedSince(from).size == tone.size }
    // Taken before stopping, so a test can find where this turn's answer starts in the speaker
    // file.
    speakerAtStop = speaker.length()
    // Stops as the header button does: cancels the stop signal, then deletes the sink entity, in
    // one change.
    runBlocking { change { SpeechSinkEntity.singleOrNull()?.let { it.stopRequested.cancel(); delete(it) } } }
    waitFor("response.create") { receivedSince(from).any { it is ResponseCreate } }
    waitFor("the answer") { server.sent.count { it is ResponseDone } > answered }
    // A short pause after the answer arrives, before the caller checks results or starts another
    // turn.
    Thread.sleep(300)
    return from
  }

  @Test
  fun `a turn streams the recording, then commits and asks for a response`() {
    val from = turn()
    assertContentEquals(tone, appendedSince(from))
    // With appends and truncates filtered out, the first two remaining messages must be the commit
    // and then response.create.
    val afterAudio = receivedSince(from).filter { it !is InputAudioBufferAppend && it !is ItemTruncate }
    assertTrue(afterAudio[0] is InputAudioBufferCommit && afterAudio[1] is ResponseCreate, "$afterAudio")
  }

  @Test
  fun `the answer plays on the speaker, a new turn truncates it while it plays, not once played`() {
    turn()
    // This turn starts while the first answer still plays, so exactly one truncate is sent.
    val truncating = turn()
    assertEquals(1, receivedSince(truncating).count { it is ItemTruncate })
    val played = speakerAtStop
    waitFor("the second answer to play") { speaker.length() >= played + tone.size }
    // The second answer must be written from where the speaker stood at its turn's stop, and must
    // equal the tone byte for byte.
    val answer = speaker.readBytes().copyOfRange(played.toInt(), (played + tone.size).toInt())
    assertContentEquals(tone, answer)
    // The pause lets the answer finish playing, so the third turn has nothing to truncate.
    Thread.sleep(500)
    val quiet = turn()
    assertEquals(0, receivedSince(quiet).count { it is ItemTruncate })
  }

  @Test
  fun `a queued tool call is answered with its output, an unknown tool gets nothing`() {
    // Both calls are queued on the server before the turn, so they come within its answer.
    server.queueCall("""call get_object {"id":"1"}""")
    server.queueCall("call no_such_tool {}")
    val from = turn()
    // Two response.create messages: one from the turn and one after the tool's output.
    waitFor("the tool's output") { receivedSince(from).count { it is ResponseCreate } == 2 }
    Thread.sleep(500)
    val created = receivedSince(from).filterIsInstance<ItemCreate>()
    // Only get_object gets an output item; its output text describes the entity with id 1.
    assertEquals(listOf("WakeUpEntity(eid=1)"), created.map { (it.item as FunctionCallOutputItem).output })
    // Nothing follows the last response.create, so the unknown tool led to no further message.
    assertTrue(receivedSince(from).last() is ResponseCreate)
  }
}

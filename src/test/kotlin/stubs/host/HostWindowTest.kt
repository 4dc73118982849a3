package stubs.host

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fleet.compose.theme.ai.AiThemeKeys
import fleet.frontend.settings.frontendSettings
import fleet.kernel.change
import fleet.plugins.voiceControl.frontend.SpeechSinkEntity
import fleet.plugins.voiceControl.frontend.VoiceAiChatButtonEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/** The plug-in's renderers in the host window, without a display. */
class HostWindowTest {
  @get:Rule
  val rule = createComposeRule()

  private val mics get() = rule.onAllNodesWithText("Mic").fetchSemanticsNodes().size
  private val header get() = rule.onAllNodes(hasClickAction())[0]

  private fun SemanticsNodeInteraction.showsAiBackground(): Boolean {
    val pixels = captureToImage().toPixelMap()
    return (0 until pixels.width).any { x -> (0 until pixels.height).any { y -> pixels[x, y] == AiThemeKeys.aiButtonBackgroundDefault.color } }
  }

  /** The store changes on other threads, so the window shows a change a little later. */
  private fun eventually(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "Timed out" }
      rule.waitForIdle()
    }
  }

  private fun waitForSinks(count: Int) = eventually { SpeechSinkEntity.all().size == count }

  companion object {
    // Started once, without a token: the voice worker connects nowhere.
    private val pluginScope by lazy { startHost(CoroutineScope(SupervisorJob() + Dispatchers.Default)) }
  }

  @Before
  fun start() {
    pluginScope
    runBlocking { change { SpeechSinkEntity.all().forEach { delete(it) } } }
    eventually { VoiceAiChatButtonEntity.all().isNotEmpty() }
    frontendSettings["openai.token"] = "token"
    rule.setContent { HostWindow(pluginScope) }
    rule.waitForIdle()
  }

  @Test
  fun `the header shows the microphone only with a token`() {
    assertEquals(2, mics)
    frontendSettings["openai.token"] = ""
    eventually { mics == 1 }
  }

  @Test
  fun `a header click listens with the bars, a second stops and brings the microphone back`() {
    header.performClick()
    waitForSinks(1)
    val sink = SpeechSinkEntity.all().single()
    eventually { mics == 1 && header.showsAiBackground() }
    header.performClick()
    waitForSinks(0)
    assertTrue(sink.stopRequested.isCancelled)
    eventually { mics == 2 && !header.showsAiBackground() }
  }

  @Test
  fun `the action stops a running dictation and starts a new one`() {
    rule.onNodeWithText("Invoke Voice Assistant").performClick()
    waitForSinks(1)
    val first = SpeechSinkEntity.all().single()
    rule.onNodeWithText("Invoke Voice Assistant").performClick()
    eventually { SpeechSinkEntity.all().singleOrNull().let { it != null && it != first } }
    assertTrue(first.stopRequested.isCancelled)
    assertNotEquals(first, SpeechSinkEntity.all().single())
  }

  @Test
  fun `a chat button click starts listening, highlighted while the sink exists, and a second deletes it`() {
    // Without a token the header is empty, so the chat button is the first.
    frontendSettings["openai.token"] = ""
    eventually { mics == 1 }
    val chatButton = header
    assertFalse(chatButton.showsAiBackground())
    chatButton.performClick()
    waitForSinks(1)
    val sink = SpeechSinkEntity.all().single()
    eventually { chatButton.showsAiBackground() }
    chatButton.performClick()
    waitForSinks(0)
    assertTrue(sink.stopRequested.isCancelled)
  }
}

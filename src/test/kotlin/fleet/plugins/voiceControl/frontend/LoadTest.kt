/*
 * Checks that starting the host registers the plug-in: its three entity types, a wake-up channel,
 * one window button, four settings hidden from the UI, one action, two renderers and two workers,
 * then a voice button for each AI assistant tab. Other tests check that an empty token setting
 * reads as no token and where the resource directory is found. waitFor is the polling helper that
 * VoiceSessionTest also uses.
 */
package fleet.plugins.voiceControl.frontend

import com.jetbrains.rhizomedb.EntityStore
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.frontend.EntityRenderer
import fleet.frontend.actions.Action
import fleet.frontend.settings.Setting
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.frontendSettings
import fleet.frontend.ui.layout.window.ExtraWindowButton
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Worker
import fleet.plugins.voiceControl.frontend.protocol.getOpenAiToken
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import stubs.host.startHost
import wakeup.WakeupResourceReader
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * Polls condition every 20 ms until it holds, failing with IllegalStateException naming what once
 * timeoutMillis (15 s by default) has passed; a condition that is already true returns at once.
 */
fun waitFor(what: String, timeoutMillis: Long = 15_000, condition: () -> Boolean) {
  val end = System.currentTimeMillis() + timeoutMillis
  while (!condition()) {
    check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
    Thread.sleep(20)
  }
}

class LoadTest {
  @Test
  fun `the host loads the plug-in through its registration`() {
    startHost(CoroutineScope(SupervisorJob() + Dispatchers.Default))
    assertTrue(EntityStore.types.containsAll(listOf(SpeechSinkEntity, WakeUpEntity, VoiceAiChatButtonEntity)))
    assertNotNull(WakeUpEntity.singleOrNull()?.wakeUpChannel)
    assertEquals(1, ExtraWindowButton.all().size)
    val contributions = ContributionScope.contributions
    val settings = contributions.filterIsInstance<Setting>()
    // The comparison is order-sensitive, so the four keys must be contributed in exactly this
    // order.
    assertEquals(listOf("openai.token", "voice.input.device", "voice.output.device", "openai.realtime.url"), settings.map { it.key.key })
    assertTrue(settings.all { it.ui.group == SettingsGroups.HIDE_FROM_UI })
    val action = contributions.filterIsInstance<Action>().single()
    assertEquals(VoiceControlTriggers.StartDictation, action.id)
    assertEquals("Invoke Voice Assistant", action.name)
    assertEquals(setOf(ExtraWindowButton, VoiceAiChatButtonEntity), contributions.filterIsInstance<EntityRenderer<*>>().map { it.type }.toSet())
    assertEquals(2, contributions.filterIsInstance<Worker>().size)

    // The button for the new tab appears later rather than inside this change, so the next check
    // polls instead of asserting at once.
    val tab = runBlocking { change { new(AiAssistantTabEntity) { it[AiAssistantTabEntity.WaitingForResponseAttr] = false } } }
    waitFor("a voice button for each tab") { VoiceAiChatButtonEntity.all().map { it.tool }.toSet() == AiAssistantTabEntity.all().toSet() }
    assertTrue(VoiceAiChatButtonEntity.all().any { it.tool == tab })
  }

  @Test
  fun `an empty token means no token`() {
    // An empty string reads as no token; the setting is removed at the end so later tests start
    // without one.
    frontendSettings["openai.token"] = ""
    assertNull(getOpenAiToken())
    frontendSettings["openai.token"] = "secret"
    assertEquals("secret", getOpenAiToken())
    frontendSettings.remove("openai.token")
  }

  @Test
  fun `the resource directory is the folder the classes were loaded from`() {
    val directory = WakeupResourceReader.getResourceDirectory()
    // Passes only when classes load from a directory on disk, since a class inside a jar is not a
    // regular file.
    assertTrue(Files.isRegularFile(directory.resolve("wakeup/WakeupResourceReader.class")))
  }
}

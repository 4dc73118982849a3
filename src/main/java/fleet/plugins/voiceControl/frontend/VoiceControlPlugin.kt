/*
 * Registers the voice-control frontend when the plugin loads. It creates a wake-up entity holding
 * a channel and a window header button that shows only while an OpenAI token is available. It adds
 * a voice button to each AI assistant tab, a start-dictation action and four settings. A dictation
 * session lives as a SpeechSinkEntity whose deferred StopRequested value is cancelled to end it.
 */
package fleet.plugins.voiceControl.frontend

import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.view.AiChatButtonEntity
import fleet.frontend.actions.actions
import fleet.frontend.entityRenderer
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.settings
import fleet.frontend.ui.layout.window.ExtraWindowButton
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.plugins.voiceControl.frontend.protocol.getOpenAiToken
import fleet.plugins.voiceControl.frontend.protocol.openAiTokenSetting
import fleet.plugins.voiceControl.frontend.protocol.realtimeUrlSetting

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel

import noria.model.ActionId

/**
 * Carries no state of its own (Unit); the companion object doubles as the key that identifies the
 * plugin.
 */
class VoiceControlPlugin : Plugin<Unit> {
  companion object : Plugin.Key<Unit>

  override val key: Plugin.Key<Unit> = Companion

  override fun ContributionScope.load(pluginScope: PluginScope) {
    new(WakeUpEntity) {
      // Channel() with no arguments is a rendezvous channel, created fresh on each load.
      it[WakeUpEntity.WakeUpChannelAttr] = Channel()
    }

    new(ExtraWindowButton)
    // When getOpenAiToken returns null the renderer emits nothing, so the header appears only once
    // a token is set.
    entityRenderer(ExtraWindowButton) { _, _ ->
      if (getOpenAiToken() != null) {
        VoiceHeader(pluginScope)
      }
    }
    entityRenderer(VoiceAiChatButtonEntity) { entity, modifier -> VoiceButton(entity, modifier) }
    registerVoiceButtonWorker()
    actions {
      // Same id string as VoiceControlTriggers.StartDictation.
      action(ActionId("voice-control/start-dictation"), "Invoke Voice Assistant") {
        callback {
          // Stop and drop any running dictation before starting a new one
          SpeechSinkEntity.singleOrNull()?.also {
            it.stopRequested.cancel()
            // The old sink is deleted in the callback's own change, while the new one is created
            // afterwards through changeAsync.
            this@load.delete(it)
          }
          pluginScope.changeAsync {
            new(SpeechSinkEntity) { builder ->
              // Completes only when cancelled, which signals the stop request
              builder[SpeechSinkEntity.StopRequested] = pluginScope.async { awaitCancellation() }
            }
          }
        }
      }
    }

    worker("provide voice button for ai chat entities") {
      // launchOnEach starts one coroutine per matching tab, so every tab gets its own button
      // entity, linked back through toolAttr and starting as not busy.
      each(AiAssistantTabEntity).launchOnEach { tabEntity ->
        change {
          new(VoiceAiChatButtonEntity) {
            it[AiChatButtonEntity.toolAttr] = tabEntity
            it[AiChatButtonEntity.isBusyAttr] = false
          }
        }
      }
    }

    // All four settings are hidden from the settings UI; priority orders them token, input
    // device, output device, realtime URL.
    settings {
      setting(openAiTokenSetting) {
        ui {
          presentableName = "OpenAI token"
          group = SettingsGroups.HIDE_FROM_UI
          priority = 3
        }
      }
      setting(inputDeviceSetting) {
        ui {
          presentableName = "Input device"
          group = SettingsGroups.HIDE_FROM_UI
          priority = 2
        }
      }
      setting(outputDeviceSetting) {
        ui {
          presentableName = "Output device"
          group = SettingsGroups.HIDE_FROM_UI
          priority = 1
        }
      }
      setting(realtimeUrlSetting) {
        ui {
          presentableName = "Realtime URL"
          group = SettingsGroups.HIDE_FROM_UI
          priority = 0
        }
      }
    }
  }
}

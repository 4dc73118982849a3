/*
 * Declares two local-only frontend settings, an API token and a realtime endpoint URL, and reads
 * the token back, turning an empty value into null.
 */
package fleet.plugins.voiceControl.frontend.protocol

import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.frontend.settings.queryFrontendSettings
import fleet.util.enumSetOf
import kotlinx.serialization.builtins.serializer

/**
 * The token setting defaults to empty, which getOpenAiToken maps to null, so callers see null
 * until a token is stored.
 */
@Suppress("OPT_IN_USAGE")
val openAiTokenSetting: SettingsKey<String> =
  SettingsKey("openai.token", "", String.serializer(), false, locations = enumSetOf(SettingsLocation.LOCAL))

/**
 * The realtime endpoint, model included; the default is the hosted service.
 */
@Suppress("OPT_IN_USAGE")
val realtimeUrlSetting: SettingsKey<String> =
  SettingsKey("openai.realtime.url", "wss://api.openai.com/v1/realtime?model=gpt-4o-realtime-preview-2024-10-01", String.serializer(), false, locations = enumSetOf(SettingsLocation.LOCAL))

/**
 * Returning null instead of the empty string lets callers test for a token with a plain null
 * check.
 */
fun getOpenAiToken() : String? {
  val token = queryFrontendSettings(openAiTokenSetting)
  return if (token == "") null else token
}

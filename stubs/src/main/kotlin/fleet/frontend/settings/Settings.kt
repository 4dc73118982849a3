// Stand-in for the host editor's settings (fleet.frontend.settings): registrations, and the values
// the host holds, seeded from the Java system property named by the key, else the key's default.
package fleet.frontend.settings

import androidx.compose.runtime.mutableStateMapOf
import fleet.common.settings.SettingsKey
import fleet.kernel.plugins.ContributionScope

object SettingsGroups {
  const val HIDE_FROM_UI = "hide-from-ui"
}

class SettingUi {
  var presentableName: String = ""
  var group: String? = null
  var priority: Int = 0
}

class Setting(val key: SettingsKey<*>) {
  val ui = SettingUi()

  fun ui(block: SettingUi.() -> Unit) = ui.block()
}

class SettingsBuilder(private val scope: ContributionScope) {
  fun setting(key: SettingsKey<*>, block: Setting.() -> Unit) = scope.contribute(Setting(key).apply(block))
}

fun ContributionScope.settings(block: SettingsBuilder.() -> Unit) = SettingsBuilder(this).block()

/** Values the user changed in this host; read in composition, so a change recomposes. */
val frontendSettings = mutableStateMapOf<String, String>()

@Suppress("UNCHECKED_CAST")
fun <T> queryFrontendSettings(key: SettingsKey<T>): T =
  (frontendSettings[key.key] ?: System.getProperty(key.key) ?: key.default) as T

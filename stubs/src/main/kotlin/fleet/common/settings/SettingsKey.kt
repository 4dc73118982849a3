// Stand-in for the host editor's settings keys (fleet.common.settings).
package fleet.common.settings

import java.util.EnumSet
import kotlinx.serialization.KSerializer

enum class SettingsLocation { LOCAL }

class SettingsKey<T>(
  val key: String,
  val default: T,
  val serializer: KSerializer<T>,
  val synced: Boolean,
  val locations: EnumSet<SettingsLocation>,
)

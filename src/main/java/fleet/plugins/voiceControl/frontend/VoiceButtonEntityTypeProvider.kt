/*
 * Supplies the voice chat button entity type to rhizomedb through EntityTypeProvider.
 */
package fleet.plugins.voiceControl.frontend

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object VoiceButtonEntityTypeProvider : EntityTypeProvider {
  /**
   * The getter builds a new one-element list on each read.
   */
  override val entityTypes: List<EntityType<*>>
    get() = listOf(VoiceAiChatButtonEntity)
}

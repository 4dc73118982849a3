/*
 * Defines a rhizomedb entity for a voice AI chat button, identified only by its integer eid.
 */
package fleet.plugins.voiceControl.frontend

import com.jetbrains.rhizomedb.EntityType
import fleet.ai.frontend.view.AiChatButtonEntity

data class VoiceAiChatButtonEntity(override val eid: Int) : AiChatButtonEntity {
  /**
   * The companion is the entity type: it builds instances from an eid and also passes
   * AiChatButtonEntity to EntityType.
   */
  companion object : EntityType<VoiceAiChatButtonEntity>(
    VoiceAiChatButtonEntity::class,
    ::VoiceAiChatButtonEntity,
    AiChatButtonEntity)
}

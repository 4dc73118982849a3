/*
 * Exposes SpeechSinkEntity as the only entity type listed by this RhizomeDB type provider.
 */
package fleet.plugins.voiceControl.frontend

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object SpeechSinkEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> = listOf(SpeechSinkEntity)
}

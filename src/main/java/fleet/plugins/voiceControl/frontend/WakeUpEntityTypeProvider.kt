/*
 * Reports WakeUpEntity as the only entity type of this provider, building a new list on each read.
 */
package fleet.plugins.voiceControl.frontend

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object WakeUpEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>>
    get() = listOf(WakeUpEntity)
}

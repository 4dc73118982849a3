/*
 * Defines a rhizomedb entity that stores only a Channel<Unit>. The wakeUpChannel property reads it
 * through WakeUpChannelAttr.
 */
package fleet.plugins.voiceControl.frontend

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.coroutines.channels.Channel

data class WakeUpEntity(
  override val eid: EID,
) : Entity {
  companion object : EntityType<WakeUpEntity>(WakeUpEntity::class, ::WakeUpEntity) {
    /**
     * The attribute is required, so every WakeUpEntity must carry a channel.
     */
    val WakeUpChannelAttr: Attributes<WakeUpEntity>.Required<Channel<Unit>> = requiredTransient("wakeUpChannel")
  }

  val wakeUpChannel: Channel<Unit> by WakeUpChannelAttr
}

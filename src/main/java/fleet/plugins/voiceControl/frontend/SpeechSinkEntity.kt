package fleet.plugins.voiceControl.frontend

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.coroutines.Deferred

/**
 * RhizomeDB entity representing a single instance of `SpeechSink`.
 *
 * @property stopRequested transient attribute of the entity.
 * */
data class SpeechSinkEntity(override val eid: Int) : Entity {
  /**
   * Read through the StopRequested attribute; completing this deferred signals the sink to stop.
   */
  val stopRequested: Deferred<Unit> by StopRequested

  companion object : EntityType<SpeechSinkEntity>(SpeechSinkEntity::class, ::SpeechSinkEntity) {
    /**
     * Transient, so the deferred lives only in memory and is never persisted.
     */
    val StopRequested: Attributes<SpeechSinkEntity>.Required<Deferred<Unit>> = requiredTransient("stopRequested")
  }
}

// Stand-in for the host editor's AI assistant tab entity.
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.get

data class AiAssistantTabEntity(override val eid: EID) : Entity {
  fun waitingForResponse(): Boolean = this[WaitingForResponseAttr]

  companion object : EntityType<AiAssistantTabEntity>(AiAssistantTabEntity::class, ::AiAssistantTabEntity) {
    val WaitingForResponseAttr = requiredTransient<Boolean>("waitingForResponse")
  }
}

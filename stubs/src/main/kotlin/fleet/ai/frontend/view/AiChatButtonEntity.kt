// Stand-in for the host editor's AI chat button entity: a button the chat tab shows for a tool.
package fleet.ai.frontend.view

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.get
import fleet.ai.frontend.api.internal.AiAssistantTabEntity

interface AiChatButtonEntity : Entity {
  val tool: AiAssistantTabEntity get() = this[toolAttr]

  companion object : EntityType<AiChatButtonEntity>(AiChatButtonEntity::class, { error("AiChatButtonEntity is abstract") }) {
    val toolAttr = requiredTransient<AiAssistantTabEntity>("tool")
    val isBusyAttr = requiredTransient<Boolean>("isBusy")
  }
}

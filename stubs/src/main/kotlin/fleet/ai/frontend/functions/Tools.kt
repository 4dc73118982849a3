// Stand-in for the host editor's AI tools (fleet.ai.frontend.functions): each does plain work in
// this host, computed from its one argument, and answers as the AI client library does.
package fleet.ai.frontend.functions

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionResponseMessage
import com.jetbrains.rhizomedb.EntityStore
import fleet.frontend.actions.Action
import fleet.kernel.plugins.ContributionScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

interface AiFunctionTool {
  val name: String

  fun llmFunction(): LLMFunction

  suspend fun doEvalSafe(arguments: JsonObject): Any
}

abstract class HostTool(override val name: String, private val description: String, private val parameter: String? = null) : AiFunctionTool {
  override fun llmFunction() = LLMFunction(
    name, description,
    LLMFunctionParameters(buildJsonObject { parameter?.let { put(it, buildJsonObject { put("type", "string") }) } }, listOfNotNull(parameter)),
  )

  override suspend fun doEvalSafe(arguments: JsonObject): Any =
    TasksChatFunctionResponseMessage(name, eval(parameter?.let { arguments[it]?.jsonPrimitive?.content }))

  abstract fun eval(argument: String?): String
}

private val actions get() = ContributionScope.contributions.filterIsInstance<Action>()

object PrintContextTool : HostTool("print_context", "Describes what is open in the editor") {
  override fun eval(argument: String?) =
    "Entities: ${EntityStore.all().groupingBy { it::class.simpleName }.eachCount()}; actions: ${actions.joinToString { it.id.id }}"
}

object InvokeActionTool : HostTool("invoke_action", "Runs an editor action by its id", "action_id") {
  override fun eval(argument: String?): String {
    val action = actions.find { it.id.id == argument } ?: return "No action '$argument'"
    action.callback()
    return "Invoked '${action.name}'"
  }
}

object GetCurrentCodeTool : HostTool("get_current_code", "Gives the code in the current editor") {
  override fun eval(argument: String?) = "No editor is open"
}

object GetObjectTool : HostTool("get_object", "Describes the editor object with the given id", "id") {
  override fun eval(argument: String?) =
    EntityStore.all().find { it.eid.toString() == argument }?.toString() ?: "No object '$argument'"
}

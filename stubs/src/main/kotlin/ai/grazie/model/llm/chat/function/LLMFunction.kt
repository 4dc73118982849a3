// Stand-in for the AI client library's function description: a JSON-schema object.
package ai.grazie.model.llm.chat.function

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class LLMFunctionParameters(
  val properties: JsonObject,
  val required: List<String> = emptyList(),
  val type: String = "object",
)

data class LLMFunction(val name: String, val description: String?, val parameters: LLMFunctionParameters?)

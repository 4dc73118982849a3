/*
 * Serializable tool definition; decoding requires type and name, and null-fills description and
 * parameters when absent.
 */
package fleet.plugins.voiceControl.frontend.protocol

import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import kotlinx.serialization.Serializable

@Serializable
data class Tool(
    val type: String,
    val name: String,
    val description: String? = null,
    val parameters: LLMFunctionParameters? = null
)

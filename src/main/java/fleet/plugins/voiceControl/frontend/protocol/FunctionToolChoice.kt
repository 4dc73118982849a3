/*
 * Serializable tool choice that names one function, with serial name "function".
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("function")
data class FunctionToolChoice(
    val name: String
)

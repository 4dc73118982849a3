/*
 * Wraps plain text as a ContentPart, serialized under the name "text".
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("text")
public data class TextContentPart(
    val text: String
) : ContentPart

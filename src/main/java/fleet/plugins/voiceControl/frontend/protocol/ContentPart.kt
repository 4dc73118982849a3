/*
 * Polymorphic serializable root for content parts; AudioContentPart picks its type tag with
 * @SerialName.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable

@Serializable
sealed interface ContentPart

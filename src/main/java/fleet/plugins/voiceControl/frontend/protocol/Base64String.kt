/*
 * Wraps a string in an inline value class that serializes as the bare string.
 */
package fleet.plugins.voiceControl.frontend.protocol

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class Base64String(val content: String)

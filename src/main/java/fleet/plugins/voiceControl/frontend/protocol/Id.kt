/*
 * Builds random protocol ids: the prefix, an underscore, then len characters drawn from 62 letters
 * and digits.
 */
package fleet.plugins.voiceControl.frontend.protocol

fun generateRandStr(prefix: String, len: Int = 16): String {
    val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    // A len of 0 yields just "prefix_".
    val randomStr = (1..len)
        .map { chars.random() }
        .joinToString("")

    return "$prefix" + "_" + randomStr
}
fun generateClientEventId(): String = generateRandStr("cevt")
fun generateEventId(): String = generateRandStr("event")
fun generateResponseId(): String = generateRandStr("resp")

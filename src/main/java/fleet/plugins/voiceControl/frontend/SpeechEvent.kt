package fleet.plugins.voiceControl.frontend

/** Speech event carrying its audio data.
 * */
@JvmInline
value class SpeechEvent(val data: ByteArray)

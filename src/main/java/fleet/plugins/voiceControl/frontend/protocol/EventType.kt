/*
 * Holds the wire names of the event types exchanged with the server as string constants, used for
 * example as the @SerialName of ErrorMessage, so that kotlinx.serialization writes and reads them
 * as the type discriminator of a polymorphic message. Client-to-server names come first and
 * server-to-client names after. Each string must stay exactly as the other side sends or expects
 * it: renaming a constant is harmless, but changing its value stops that message type from
 * matching.
 */
package fleet.plugins.voiceControl.frontend.protocol

object EventType {
    // Client-to-server events
    const val SESSION_UPDATE = "session.update"
    const val INPUT_AUDIO_BUFFER_APPEND = "input_audio_buffer.append"
    const val INPUT_AUDIO_BUFFER_COMMIT = "input_audio_buffer.commit"
    const val INPUT_AUDIO_BUFFER_CLEAR = "input_audio_buffer.clear"
    const val UPDATE_CONVERSATION_CONFIG = "update_conversation_config"
    const val ITEM_CREATE = "conversation.item.create"
    const val ITEM_TRUNCATE = "conversation.item.truncate"
    const val ITEM_DELETE = "conversation.item.delete"
    const val RESPONSE_CREATE = "response.create"
    const val RESPONSE_CANCEL = "response.cancel"

    // Server-to-client events
    const val ERROR = "error"
    const val SESSION_CREATED = "session.created"
    const val SESSION_UPDATED = "session.updated"
    const val INPUT_AUDIO_BUFFER_COMMITTED = "input_audio_buffer.committed"
    const val INPUT_AUDIO_BUFFER_CLEARED = "input_audio_buffer.cleared"
    const val INPUT_AUDIO_BUFFER_SPEECH_STARTED = "input_audio_buffer.speech_started"
    const val INPUT_AUDIO_BUFFER_SPEECH_STOPPED = "input_audio_buffer.speech_stopped"
    const val ITEM_CREATED = "conversation.item.created"
    const val ITEM_DELETED = "conversation.item.deleted"
    const val ITEM_TRUNCATED = "conversation.item.truncated"
    const val ITEM_INPUT_AUDIO_TRANSCRIPTION_COMPLETED = "conversation.item.input_audio_transcription.completed"
    const val ITEM_INPUT_AUDIO_TRANSCRIPTION_FAILED = "conversation.item.input_audio_transcription.failed"
    const val RESPONSE_CREATED = "response.created"
    const val RESPONSE_CANCELLED = "response.cancelled"
    const val RESPONSE_DONE = "response.done"
    const val RESPONSE_OUTPUT_ITEM_ADDED = "response.output_item.added"
    const val RESPONSE_OUTPUT_ITEM_DONE = "response.output_item.done"
    const val RESPONSE_CONTENT_PART_ADDED = "response.content_part.added"
    const val RESPONSE_CONTENT_PART_DONE = "response.content_part.done"
    /**
     * Streamed parts come in pairs: each .delta name has a matching .done name for the same part.
     */
    const val RESPONSE_TEXT_DELTA = "response.text.delta"
    const val RESPONSE_TEXT_DONE = "response.text.done"
    const val RESPONSE_AUDIO_TRANSCRIPT_DELTA = "response.audio_transcript.delta"
    const val RESPONSE_AUDIO_TRANSCRIPT_DONE = "response.audio_transcript.done"
    const val RESPONSE_AUDIO_DELTA = "response.audio.delta"
    const val RESPONSE_AUDIO_DONE = "response.audio.done"
    const val RESPONSE_FUNCTION_CALL_ARGUMENTS_DELTA = "response.function_call_arguments.delta"
    const val RESPONSE_FUNCTION_CALL_ARGUMENTS_DONE = "response.function_call_arguments.done"
    const val RATE_LIMITS_UPDATED = "rate_limits.updated"
}

// Stand-in for the AI client library's answer of a function call.
package ai.grazie.model.task.library.v2.chat

data class TasksChatFunctionResponseMessage(val functionName: String, val result: String)

// Stand-in for the host editor's channel helper (fleet.util.channels).
package fleet.util.channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/** The two ends of one buffered channel. */
fun <T> channels(capacity: Int): Pair<SendChannel<T>, ReceiveChannel<T>> = Channel<T>(capacity).let { it to it }

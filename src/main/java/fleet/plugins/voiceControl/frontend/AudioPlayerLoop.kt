/*
 * Feeds a channel of audio chunks to an output line until the channel closes, then flushes and
 * releases the line.
 */
package fleet.plugins.voiceControl.frontend

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.consumeAsFlow

internal class AudioPlayerLoop(private val receive: ReceiveChannel<Pair<ByteArray, CompletableJob>>) {
    suspend fun run() {
        val sourceDataLine = getOutputDataLine()
        sourceDataLine.open()
        sourceDataLine.start()
        try {
            receive.consumeAsFlow().collect(AudioChunkCollector(sourceDataLine))
        } finally {
            // drain blocks until the buffered audio has played, so close does not cut off the
            // tail.
            sourceDataLine.drain()
            sourceDataLine.close()
        }
    }
}

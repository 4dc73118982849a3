/*
 * Plays queued audio chunks on a sound output line, completing each chunk's paired job once it is
 * written.
 */
package fleet.plugins.voiceControl.frontend

import javax.sound.sampled.SourceDataLine
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.flow.FlowCollector

internal class AudioChunkCollector(private val sourceDataLine: SourceDataLine) : FlowCollector<Pair<ByteArray, CompletableJob>> {
    override suspend fun emit(value: Pair<ByteArray, CompletableJob>) {
        val (chunk, playbackFinished) = value
        // A chunk whose job is already cancelled or completed is skipped without playing.
        if (playbackFinished.isActive) {
            sourceDataLine.write(chunk, 0, chunk.size)
            playbackFinished.complete()
        }
    }
}

/*
 * Streams microphone audio to a collector as SpeechEvent chunks of up to 6400 bytes until a stop
 * is requested, the stream ends or 60 seconds pass. run opens the input line and passes it,
 * wrapped as an audio stream, to runStreamingAudioLoop; the finally block stops and closes the
 * line on every exit.
 */
package fleet.plugins.voiceControl.frontend

import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.TargetDataLine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

internal class MicStreamingLoop(
    private val targetDataLine: TargetDataLine,
    private val stopRequested: Deferred<Unit>,
    private val collector: FlowCollector<SpeechEvent>
) {
    suspend fun run() {
        coroutineScope {
            // Because coroutineScope waits for its children, run returns only after stopRequested
            // completes, even when the loop ends earlier.
            launch { StopRequestWatcher(stopRequested).run() }
            try {
                targetDataLine.available()
                targetDataLine.open()
                targetDataLine.start()
                val startTime = System.currentTimeMillis()


                val audio = AudioInputStream(targetDataLine)

                runStreamingAudioLoop(
                        startTime = startTime,
                        stopRequested = stopRequested,
                        incomingAudio = { dataCopy -> collector.emit(SpeechEvent(dataCopy)) },
                        audioStream = audio,
                    )
            } finally {
                logger.debug("Stopped mic streaming")
                targetDataLine.stop()
                targetDataLine.close()
            }
        }
    }


    suspend fun runStreamingAudioLoop(
        startTime: Long,
        stopRequested: Deferred<Unit>,
        incomingAudio: suspend (dataCopy: ByteArray) -> Unit,
        audioStream : AudioInputStream,
    ) {

        var estimatedTime = 0L
        while (stopRequested.isCompleted.not()) {
            estimatedTime = System.currentTimeMillis() - startTime
            logger.trace("estimatedTime =$estimatedTime")

            val data = ByteArray(6400)
            // runInterruptible lets cancellation of this coroutine interrupt the blocking read.
            val numBytesRead = runInterruptible { audioStream.read(data) }
            if (numBytesRead < 0) {
                logger.debug("Got -1")
                break
            } else {
                logger.trace("Got audio: " + data.take(10))
                // Only the bytes actually read are copied, so a 3200-byte read yields a 3200-byte
                // event, not 6400.
                val dataCopy = data.copyOf(numBytesRead)
                incomingAudio.invoke(dataCopy)

            }

            // The time checked was taken before this read, so one more chunk is emitted after 60
            // seconds elapse.
            if (estimatedTime > 60000L) {
                logger.warn("Stop speaking after 60s timeout.")
                break
            }

        }
    }

}

package fleet.plugins.voiceControl.frontend

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel

// Runs the audio player block against the given send channel; scope and job are ignored.
internal class AudioPlayerBlock(
  private val block: suspend (SendChannel<Pair<ByteArray, CompletableJob>>) -> Unit,
  private val send: SendChannel<Pair<ByteArray, CompletableJob>>,
) : suspend (CoroutineScope, Job) -> Unit {
  /**
   * Scope and job go unused, so cancelling the job does not stop the block directly; the block
   * ends only when its own coroutine is cancelled or it returns.
   */
  override suspend fun invoke(scope: CoroutineScope, job: Job) {
    // The block runs in the caller's coroutine, so invoke returns only when the block itself
    // returns or throws.
    block(send)
  }
}

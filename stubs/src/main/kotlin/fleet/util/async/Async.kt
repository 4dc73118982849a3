// Stand-in for the host editor's coroutine helpers (fleet.util.async).
package fleet.util.async

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

/** Runs [block] with this job, then cancels the job, however the block ends. */
suspend fun <T> Job.use(block: suspend CoroutineScope.(Job) -> T): T =
  try {
    coroutineScope { block(this@use) }
  } finally {
    cancel()
  }

/** Like runCatching, but a cancellation is thrown on, not caught. */
inline fun <T> catching(block: () -> T): Result<T> =
  try {
    Result.success(block())
  } catch (e: CancellationException) {
    throw e
  } catch (e: Throwable) {
    Result.failure(e)
  }

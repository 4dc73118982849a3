package fleet.plugins.voiceControl.frontend

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation

/**
 * Never returns normally; it ends only by throwing CancellationException when the calling scope is
 * cancelled.
 */
internal class AwaitCancellationBlock : suspend (CoroutineScope) -> Nothing {
  // Suspends until the enclosing coroutine is cancelled
  override suspend fun invoke(p1: CoroutineScope): Nothing = awaitCancellation()
}

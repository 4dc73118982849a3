/*
 * Suspends until the stop request completes, rethrowing its failure if it has one.
 */
package fleet.plugins.voiceControl.frontend

import kotlinx.coroutines.Deferred

internal class StopRequestWatcher(private val stopRequested: Deferred<Unit>) {
    suspend fun run() {
        stopRequested.await()
    }
}

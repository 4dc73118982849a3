/*
 * Immutable record pairing a message's playback job with read and played character and sample
 * counts.
 */
package fleet.plugins.voiceControl.frontend

import kotlinx.coroutines.CompletableJob

internal data class PlayingMessage(
  val added: Boolean,
  val playbackJob: CompletableJob,
  val readChars: Int,
  val playedChars: Int,
  val readSamples: Int,
  val playedSamples: Int,
)

/*
 * Implements a no-argument function whose invoke does nothing.
 */
package fleet.plugins.voiceControl.frontend

internal object LoggerInitAction : () -> Unit {
  operator override fun invoke() {
  }
}

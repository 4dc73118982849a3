// Stand-in for the host editor's logging (fleet.util.logging), handing on to java.util.logging.
package fleet.util.logging

import java.util.logging.Level
import java.util.logging.Logger

/** A logger named after the file that calls it, as the lambda's class tells. */
fun logger(owner: () -> Unit): KLogger = KLogger(Logger.getLogger(owner.javaClass.name.substringBefore('$')))

class KLogger(private val log: Logger) {
  val isTraceEnabled: Boolean get() = log.isLoggable(Level.FINER)
  val isErrorEnabled: Boolean get() = log.isLoggable(Level.SEVERE)

  fun trace(message: String) = log.finer(message)
  fun debug(message: String) = log.fine(message)
  fun debug(message: () -> Any?) = log.fine { message().toString() }
  fun debug(t: Throwable) = log.log(Level.FINE, t.message, t)
  fun info(message: String) = log.info(message)
  fun warn(message: String) = log.warning(message)
  fun warn(message: () -> Any?) = log.warning { message().toString() }
  fun error(t: Throwable) = log.log(Level.SEVERE, t.message, t)
  fun error(t: Throwable, message: String) = log.log(Level.SEVERE, message, t)
  fun error(message: () -> Any?) = log.severe { message().toString() }
}

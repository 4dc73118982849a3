// Stand-in for the host editor's UI runtime (noria), on plain Compose.
package noria

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlin.reflect.KProperty

/** The receiver of the host's composables. */
object NoriaContext

class State<T>(private val state: MutableState<T>) {
  operator fun getValue(thisRef: Any?, property: KProperty<*>): T = state.value
}

@Composable
fun <T> state(init: () -> T): State<T> = remember { State(mutableStateOf(init())) }

@Composable
fun scope(key: Any?, content: @Composable () -> Unit) = key(key) { content() }

// Stand-in for the host editor's reactive queries (fleet.kernel.rete): a query matches entities of
// the store as they are there now and as they are created.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityStore
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.get as attributeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class Query<T>(internal val match: (Entity) -> T?)

fun <E : Entity> each(type: EntityType<E>): Query<E> = Query { type.kClass.java.takeIf { c -> c.isInstance(it) }?.cast(it) }

fun <E : Entity, T> get(query: Query<E>, attribute: Attributes<*>.Required<T>): Query<T> =
  Query { entity -> query.match(entity)?.attributeOf(attribute) }

fun <T> Query<T>.asValuesFlow(): Flow<T> = EntityStore.added().mapNotNull(match)

/** Launches [body] for each match, current and future; returns only when cancelled. */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit) {
  coroutineScope {
    asValuesFlow().collect { launch { body(it) } }
  }
}

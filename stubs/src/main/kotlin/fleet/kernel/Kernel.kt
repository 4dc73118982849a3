// Stand-in for the host editor's kernel API (fleet.kernel): changes to the entity store and
// waiting on entities, over the in-memory store of the rhizomedb stand-in.
package fleet.kernel

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityStore
import com.jetbrains.rhizomedb.EntityType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select

class EntityBuilder {
  internal val values = HashMap<Attributes<*>.Required<*>, Any?>()

  operator fun <T> set(attribute: Attributes<*>.Required<T>, value: T) {
    values[attribute] = value
  }
}

open class ChangeScope {
  fun <E : Entity> new(type: EntityType<E>, build: (EntityBuilder) -> Unit = {}): E =
    EntityStore.create(type, EntityBuilder().also(build).values)

  fun delete(entity: Entity) = EntityStore.delete(entity)
}

suspend fun <T> change(block: ChangeScope.() -> T): T = EntityStore.transact { ChangeScope().block() }

/** Runs [body] until it ends or one of [entities] is deleted; then returns normally. */
suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T? = coroutineScope {
  val gone = EntityStore.deletion(entities.toList())
  val work = async { body() }
  select<T?> {
    work.onAwait { it }
    gone.onAwait { null }
  }.also { work.cancel() }
}

// Stand-in for the host editor's entity database API (com.jetbrains.rhizomedb), written from how
// the plug-in calls it: a small in-memory store whose entity set is Compose snapshot state, so a
// composable reading `all()` recomposes when an entity is created or deleted.
package com.jetbrains.rhizomedb

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.Snapshot
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

typealias EID = Int

interface Entity {
  val eid: EID
}

open class Attributes<E : Entity> {
  inner class Required<T>(val name: String) {
    operator fun getValue(thisRef: E, property: KProperty<*>): T = thisRef[this]
  }

  fun <T> requiredTransient(name: String): Required<T> = Required(name)
}

open class EntityType<E : Entity>(
  val kClass: KClass<E>,
  val constructor: (EID) -> E,
  vararg val parents: EntityType<*>,
) : Attributes<E>() {
  fun all(): List<E> = EntityStore.all().filterIsInstance(kClass.java)
  fun singleOrNull(): E? = all().singleOrNull()
}

@Suppress("UNCHECKED_CAST")
operator fun <T> Entity.get(attribute: Attributes<*>.Required<T>): T =
  EntityStore.values[eid to attribute] as T

/** The host's store: attribute values stay readable after their entity is deleted. */
object EntityStore {
  val types: MutableSet<EntityType<*>> = ConcurrentHashMap.newKeySet()
  internal val entities = mutableStateMapOf<EID, Entity>()
  internal val values = ConcurrentHashMap<Pair<EID, Attributes<*>.Required<*>>, Any?>()
  private val nextEid = AtomicInteger(1)
  private val listeners = mutableListOf<Channel<Entity>>()
  private val deleted = HashSet<EID>()
  private val deletionWaiters = mutableListOf<Pair<Set<EID>, CompletableDeferred<Unit>>>()

  fun all(): List<Entity> = entities.values.sortedBy { it.eid }

  /** One change at a time, written in the global snapshot; readers are told of it at once. */
  fun <T> transact(block: () -> T): T = synchronized(this) { block() }.also { Snapshot.sendApplyNotifications() }

  fun <E : Entity> create(type: EntityType<E>, values: Map<Attributes<*>.Required<*>, Any?>): E = transact {
    check(type in types) { "Entity type ${type.kClass.simpleName} is not registered" }
    val entity = type.constructor(nextEid.getAndIncrement())
    values.forEach { (attribute, value) -> this.values[entity.eid to attribute] = value }
    entities[entity.eid] = entity
    listeners.forEach { it.trySend(entity) }
    entity
  }

  /** Completes the waiters of [entity] within its deletion, before observers of the store are told. */
  fun delete(entity: Entity) {
    transact {
      entities.remove(entity.eid)
      deleted += entity.eid
      deletionWaiters.removeAll { (eids, waiter) -> (entity.eid in eids).also { if (it) waiter.complete(Unit) } }
    }
  }

  /** Completes once one of [entities] is deleted. */
  fun deletion(entities: List<Entity>): Deferred<Unit> = synchronized(this) {
    CompletableDeferred<Unit>().also { waiter ->
      if (entities.any { it.eid in deleted }) waiter.complete(Unit) else deletionWaiters += entities.map { it.eid }.toSet() to waiter
    }
  }

  /** Every entity there is now, then every one created later. */
  fun added(): Flow<Entity> = flow {
    val channel = Channel<Entity>(Channel.UNLIMITED)
    synchronized(this@EntityStore) {
      all().forEach { channel.trySend(it) }
      listeners += channel
    }
    try {
      for (entity in channel) emit(entity)
    } finally {
      synchronized(this@EntityStore) { listeners -= channel }
    }
  }
}

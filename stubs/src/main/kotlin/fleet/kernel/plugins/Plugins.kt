// Stand-in for the host editor's plug-in API and loader (fleet.kernel.plugins): it reads the
// META-INF/services registrations as the editor does, registers entity types, loads plug-ins and
// runs the workers they contribute.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.EntityStore
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import fleet.kernel.ChangeScope
import fleet.kernel.change
import fleet.net.HttpClientApi
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.reflect.full.createInstance
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

interface Plugin<T> {
  interface Key<T>

  val key: Key<T>

  fun ContributionScope.load(pluginScope: PluginScope)
}

class PluginScope(scope: CoroutineScope) : CoroutineScope by scope {
  fun changeAsync(block: ChangeScope.() -> Unit): Job = launch { change(block) }
}

/** What a plug-in contributes while it loads: entities, and registrations the host reads back. */
class ContributionScope : ChangeScope() {
  fun contribute(contribution: Any) {
    contributions += contribution
  }

  companion object {
    val contributions: MutableList<Any> = CopyOnWriteArrayList()
  }
}

class Worker(val name: String?, val body: suspend CoroutineScope.() -> Unit)

fun ContributionScope.worker(name: String? = null, body: suspend CoroutineScope.() -> Unit) = contribute(Worker(name, body))

fun <T : Any> services(type: Class<T>): List<T> =
  Thread.currentThread().contextClassLoader.getResources("META-INF/services/${type.name}").toList()
    .flatMap { it.readText().lines() }.map { it.substringBefore('#').trim() }.filter { it.isNotEmpty() }
    .map { type.cast(Class.forName(it).kotlin.let { k -> k.objectInstance ?: k.createInstance() }) }

/** Registers every provided entity type, then loads every plug-in in one change. */
fun loadPlugins(scope: CoroutineScope, hostTypes: List<EntityTypeProvider> = emptyList()): PluginScope {
  (hostTypes + services(EntityTypeProvider::class.java)).forEach { EntityStore.types += it.entityTypes }
  val pluginScope = PluginScope(scope)
  EntityStore.transact {
    services(Plugin::class.java).forEach { plugin -> with(plugin) { ContributionScope().load(pluginScope) } }
  }
  return pluginScope
}

/**
 * Runs each contributed worker with HttpClientApi in its context, on the IO threads since workers
 * block on sound lines; a failing one is only logged.
 */
fun CoroutineScope.runWorkers() {
  val log = Logger.getLogger("fleet.kernel.plugins")
  val supervisor = SupervisorJob(coroutineContext[Job])
  ContributionScope.contributions.filterIsInstance<Worker>().forEach { worker ->
    launch(supervisor + Dispatchers.IO + HttpClientApi() + CoroutineExceptionHandler { _, e -> log.log(Level.WARNING, "Worker ${worker.name} failed", e) }) {
      worker.body(this)
    }
  }
}

// Stand-in for the editor that loads the plug-in: it registers the entity types and loads the
// plug-ins listed in META-INF/services, runs their workers, creates one AI assistant tab, and shows
// a window with the header buttons, the chat tab's buttons and a button for each action.
package stubs.host

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.view.AiChatButtonEntity
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.smallButtonStyle
import fleet.frontend.EntityRenderer
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.Action
import fleet.frontend.ui.layout.window.ExtraWindowButton
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.loadPlugins
import fleet.kernel.plugins.runWorkers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import noria.NoriaContext
import kotlin.system.exitProcess

/** The entity types that the editor itself declares. */
object HostEntityTypes : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>> = listOf(ExtraWindowButton, AiAssistantTabEntity, AiChatButtonEntity)
}

/** Loads the plug-ins, runs their workers and opens one AI assistant tab. */
fun startHost(scope: CoroutineScope): PluginScope {
  val pluginScope = loadPlugins(scope, listOf(HostEntityTypes))
  scope.runWorkers()
  runBlocking { change { new(AiAssistantTabEntity) { it[AiAssistantTabEntity.WaitingForResponseAttr] = false } } }
  return pluginScope
}

@Composable
private fun Rendered(entities: List<Entity>) {
  val renderers = ContributionScope.contributions.filterIsInstance<EntityRenderer<Entity>>()
  for (entity in entities) key(entity.eid) {
    renderers.filter { it.type.kClass.isInstance(entity) }.forEach { it.render(NoriaContext, entity, Modifier) }
  }
}

@Composable
fun HostWindow(pluginScope: PluginScope) {
  CompositionLocalProvider(LocalPluginScope provides pluginScope) {
    Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Row { Rendered(ExtraWindowButton.all()) }
      for (tab in AiAssistantTabEntity.all()) {
        Row { Rendered(AiChatButtonEntity.all().filter { it.tool == tab }) }
      }
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (action in ContributionScope.contributions.filterIsInstance<Action>()) {
          Button(action.callback, smallButtonStyle()) { BasicText(action.name) }
        }
      }
    }
  }
}

fun main() {
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  val pluginScope = startHost(scope)
  application(exitProcessOnExit = false) {
    Window(onCloseRequest = ::exitApplication, title = "Voice assistant host") { HostWindow(pluginScope) }
  }
  // Closing the window stops the workers, so that the sound lines they opened are closed.
  runBlocking { scope.coroutineContext.job.cancelAndJoin() }
  exitProcess(0)
}

// Stand-in for the host editor's frontend API (fleet.frontend): entity renderers that the host
// window draws, and the plug-in scope handed down to them.
package fleet.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

class EntityRenderer<E : Entity>(val type: EntityType<E>, val render: @Composable NoriaContext.(E, Modifier) -> Unit)

fun <E : Entity> ContributionScope.entityRenderer(type: EntityType<E>, render: @Composable NoriaContext.(E, Modifier) -> Unit) =
  contribute(EntityRenderer(type, render))

val LocalPluginScope = staticCompositionLocalOf<PluginScope> { error("No plug-in scope provided") }

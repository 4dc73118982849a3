// Stand-in for the host editor's action registration (fleet.frontend.actions).
package fleet.frontend.actions

import fleet.kernel.plugins.ContributionScope
import noria.model.ActionId

class Action(val id: ActionId, val name: String) {
  var callback: () -> Unit = {}
    private set

  fun callback(block: () -> Unit) {
    callback = block
  }
}

class ActionsBuilder(private val scope: ContributionScope) {
  fun action(id: ActionId, name: String, block: Action.() -> Unit) = scope.contribute(Action(id, name).apply(block))
}

fun ContributionScope.actions(block: ActionsBuilder.() -> Unit) = ActionsBuilder(this).block()

// Stand-in for the host editor's icon keys: each names a placeholder image among the resources.
package fleet.frontend.icons

class IconKey(val path: String, val word: String)

object IconKeys {
  object Ai {
    val microphone = IconKey("icons/microphone.png", "Mic")
  }
}

/*
 * Exposes the start-dictation action id, the same string the plugin registers.
 */
package fleet.plugins.voiceControl.frontend

import noria.model.ActionId

object VoiceControlTriggers {
  val StartDictation: ActionId = ActionId("voice-control/start-dictation")
}

/*
 * Labels a frame as Incoming or Outgoing, its only two values.
 */
package fleet.plugins.voiceControl.frontend.protocol

enum class FrameDirection {
    Incoming, Outgoing
}

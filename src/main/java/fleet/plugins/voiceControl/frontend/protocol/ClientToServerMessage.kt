/*
 * Sealed marker for client-sent messages, so its implementers must share this module and package.
 */
package fleet.plugins.voiceControl.frontend.protocol

sealed interface ClientToServerMessage

package fleet.plugins.voiceControl.frontend.protocol

/**
 * An item that a response produces.
 */
sealed interface OutputItem

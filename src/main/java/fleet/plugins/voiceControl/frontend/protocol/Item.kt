package fleet.plugins.voiceControl.frontend.protocol

/**
 * A conversation item; its serial name is written as "type".
 */
sealed interface Item

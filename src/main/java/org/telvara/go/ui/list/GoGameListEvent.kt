/*
 * Sealed set of list events: open a game by its id, or show a text message.
 */
package org.telvara.go.ui.list

sealed class GoGameListEvent {
    data class OpenGame(val gameId: String) : GoGameListEvent()
    data class Toast(val message: String) : GoGameListEvent()
}

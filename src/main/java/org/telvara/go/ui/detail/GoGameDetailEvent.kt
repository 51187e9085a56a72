/*
 * Sealed set of three events: a toast message, a game id to open, or going back.
 */
package org.telvara.go.ui.detail

public sealed class GoGameDetailEvent {
    public data class Toast(val message: String) : GoGameDetailEvent()

    public data class OpenGame(val gameId: String) : GoGameDetailEvent()

    public data object NavigateBack : GoGameDetailEvent()
}

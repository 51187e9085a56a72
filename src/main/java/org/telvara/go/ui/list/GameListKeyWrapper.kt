package org.telvara.go.ui.list

import org.telvara.go.model.Game

/**
 * Maps a list position to the caller's key for the game at that position.
 */
private class GameListKeyWrapper(
    private val key: (Game) -> Any,
    private val items: List<Game>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(items[index])
}

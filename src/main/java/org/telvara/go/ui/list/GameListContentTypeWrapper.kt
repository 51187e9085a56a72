package org.telvara.go.ui.list

import org.telvara.go.model.Game

/**
 * Maps a list position to the content type of the game at that position.
 */
private class GameListContentTypeWrapper(
    private val contentType: ((Game) -> Any?),
    private val items: List<Game>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}

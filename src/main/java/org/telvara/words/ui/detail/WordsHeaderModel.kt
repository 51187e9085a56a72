/*
 * Holds a header's title, status, tiles-left label and player entries.
 */
package org.telvara.words.ui.detail

data class WordsHeaderModel(
    val title: String,
    val status: String,
    val players: List<WordsHeaderPlayer>,
    val tilesLeftLabel: String,
)

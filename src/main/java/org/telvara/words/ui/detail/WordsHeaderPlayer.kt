/*
 * One header player entry: number, label, score, current-turn flag and self flag.
 */
package org.telvara.words.ui.detail

data class WordsHeaderPlayer(
    val playerNumber: Int,
    val label: String,
    val score: Int,
    val isCurrentTurn: Boolean,
    val isMe: Boolean,
)

package org.telvara.words.model

/**
 * A game as the server sends it. [board] is 225 cells row by row ('.' empty, a capital a tile, a
 * small letter a blank played as that letter); players 3 and 4 are absent in smaller games. [status]
 * is "active", "finished" or "resigned"; [winner] is the winner's username.
 */
data class Game(
    val id: String = "",
    val fingerprint: String? = null,
    val key: String? = null,
    val board: String = "",
    val language: String = "us",
    val status: String = "active",
    val current_turn: Int = 1,
    val my_player_number: Int = 0,
    val player_count: Int = 2,
    val player1: String = "",
    val player2: String = "",
    val player3: String? = null,
    val player4: String? = null,
    val player1_name: String = "",
    val player2_name: String = "",
    val player3_name: String? = null,
    val player4_name: String? = null,
    val player1_score: Int = 0,
    val player2_score: Int = 0,
    val player3_score: Int = 0,
    val player4_score: Int = 0,
    val winner: String? = null,
    val bag_count: Int = 0,
)

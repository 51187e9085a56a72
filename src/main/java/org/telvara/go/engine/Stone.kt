package org.telvara.go.engine

enum class Stone { EMPTY, BLACK, WHITE }

/** A board position: rows top to bottom joined by '/', each point '.', 'b' or 'w'. */
fun parseStones(fen: String?): List<List<Stone>> = fen.orEmpty().split('/').filter { it.isNotEmpty() }.map { row ->
    row.map { c -> if (c == 'b') Stone.BLACK else if (c == 'w') Stone.WHITE else Stone.EMPTY }
}

package org.telvara.chess.ui.list

// Default content type of the first items() block: none.
internal object GameCardGridNullKey : ((Any?) -> Nothing?) {
    /**
     * A null key makes the lazy list fall back to position-based keys.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

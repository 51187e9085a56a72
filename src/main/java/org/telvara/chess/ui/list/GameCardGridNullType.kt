package org.telvara.chess.ui.list

// Default content type of the second items() block: none.
internal object GameCardGridNullType : ((Any?) -> Nothing?) {
    /**
     * A null content type puts every item under one shared default type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

package org.telvara.crm.ui.board

class BoardColumnContentType2(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Items carry no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // An index outside items throws; any valid index yields null.
        items.get(index)
        return null
    }
}

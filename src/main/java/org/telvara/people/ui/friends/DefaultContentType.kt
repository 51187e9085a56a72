package org.telvara.people.ui.friends

// Default `contentType` for the LazyColumn items: every item gets a null content type.
object DefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so all share one reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}

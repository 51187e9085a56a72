package org.telvara.market.ui.selling

// Default content-type lambda for grid items: always null.
internal object ItemKeyDefault : Function1<Any?, Void?> {
    /**
     * Void? only admits null, so the return type itself guarantees the null result.
     */
    override fun invoke(item: Any?): Void? = null
}

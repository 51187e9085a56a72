package org.telvara.settings.ui.accounts

// Default item key for the accounts list: no explicit key.
data object ConnectedAccountItemKey : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list key items by position.
     */
    override fun invoke(it: Any?): Nothing? = null
}

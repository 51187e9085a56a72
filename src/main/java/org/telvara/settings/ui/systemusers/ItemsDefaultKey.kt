package org.telvara.settings.ui.systemusers

// Default per-item mapping used when no explicit one is supplied: always null.
internal object ItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Typed Nothing? so it fits any mapping with a nullable result.
     */
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * Binds one suggestion to the add callback; invoking this no-argument function hands that
 * suggestion over.
 */
package org.telvara.feeds.ui.feed

import org.telvara.feeds.api.InterestSuggestion

internal class AddSuggestion(
    private val onAdd: (InterestSuggestion) -> Unit,
    private val suggestion: InterestSuggestion,
) : () -> Unit {
    override fun invoke() {
        this.onAdd.invoke(this.suggestion)
    }
}

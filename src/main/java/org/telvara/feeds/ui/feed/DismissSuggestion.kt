/*
 * Binds one suggestion to the dismiss-one callback; invoking this no-argument function passes just
 * that suggestion on.
 */
package org.telvara.feeds.ui.feed

import org.telvara.feeds.api.InterestSuggestion

internal class DismissSuggestion(
    private val onDismissOne: (InterestSuggestion) -> Unit,
    private val suggestion: InterestSuggestion,
) : () -> Unit {
    override fun invoke() {
        this.onDismissOne.invoke(this.suggestion)
    }
}

/*
 * Immutable screen state for a subscription detail view, with optional subscription, listing and
 * error values.
 */
package org.telvara.market.ui.buying

import org.telvara.android.api.MochiError
import org.telvara.market.model.Listing
import org.telvara.market.model.Subscription

/**
 * Defaults describe the first render: loading, nothing fetched, no error and no mutation running.
 */
data class SubscriptionDetailUiState(
    val isLoading: Boolean = true,
    val subscription: Subscription? = null,
    val listing: Listing? = null,
    val error: MochiError? = null,
    val mutating: Boolean = false,
)

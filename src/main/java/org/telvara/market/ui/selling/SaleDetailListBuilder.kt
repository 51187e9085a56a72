package org.telvara.market.ui.selling

import androidx.compose.foundation.lazy.LazyListScope
import org.telvara.android.i18n.Format
import org.telvara.market.model.Currency
import org.telvara.market.model.Listing
import org.telvara.market.model.Order
import org.telvara.market.model.OrderDetailResponse

/** Adds the sale detail items to a lazy list. */
private class SaleDetailListBuilder(
    private val order: Order,
    private val response: OrderDetailResponse,
    private val listing: Listing,
    private val serverUrl: String,
    private val format: Format,
    private val currency: Currency,
    private val state: SaleDetailUiState,
    private val onClick: () -> Unit,
    private val onRetry: () -> Unit,
    private val onShip: () -> Unit,
    private val onReviewChanged: (String) -> Unit,
    private val onSubmitReview: () -> Unit,
    private val showReview: Boolean,
    private val onCancel: () -> Unit,
) : (LazyListScope) -> Unit {

  /**
   * Implementing the function type lets an instance be passed wherever a LazyListScope content
   * lambda is expected.
   */
  override fun invoke(scope: LazyListScope) {
    // Arguments are positional, so their order must match saleDetailListItems. Several callbacks
    // share the type () -> Unit, so swapping two would still compile but wire the wrong action.
    scope.saleDetailListItems(
        order,
        response,
        listing,
        serverUrl,
        format,
        currency,
        state,
        onClick,
        onRetry,
        onShip,
        onReviewChanged,
        onSubmitReview,
        showReview,
        onCancel,
    )
  }
}

package org.telvara.market.ui.selling

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.market.R

/** Label of the review response submit button. */
private class ReviewPanelSubmitLabel(
    private val submitting: Boolean,
) {

  @Composable
  fun RowScope.Content() {
    // The label switches to the submitting text while submitting is true, and back once it is
    // false.
    Text(
        if (submitting) stringResource(R.string.market_sale_review_response_submitting)
        else stringResource(R.string.market_sale_review_response_submit),
    )
  }
}

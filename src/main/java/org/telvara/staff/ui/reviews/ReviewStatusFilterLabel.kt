/*
 * Shows the localized label for a review status filter, with one string resource for each enum
 * value.
 */
package org.telvara.staff.ui.reviews

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.staff.R

@Composable
internal fun ReviewStatusFilterLabel(filter: ReviewStatusFilter) {
    // The when covers all four values with no else branch, so a new filter value will not compile
    // until it gets a label here.
    Text(
        when (filter) {
            ReviewStatusFilter.ALL -> stringResource(R.string.staff_reviews_filter_all)
            ReviewStatusFilter.PUBLISHED -> stringResource(R.string.staff_reviews_filter_published)
            ReviewStatusFilter.HIDDEN -> stringResource(R.string.staff_reviews_filter_hidden)
            ReviewStatusFilter.REMOVED -> stringResource(R.string.staff_reviews_filter_removed)
        },
    )
}

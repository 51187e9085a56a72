/*
 * Binds one recommendation so that a call with no arguments subscribes it through the view model.
 */
package org.telvara.wikis.ui.find

import org.telvara.wikis.model.Recommendation

internal class SubscribeRecommendationAction(
    private val viewModel: FindWikisViewModel,
    private val rec: Recommendation,
) : () -> Unit {
    override fun invoke() = viewModel.subscribeRecommendation(rec)
}

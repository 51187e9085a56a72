package org.telvara.market.ui.buying

import kotlin.jvm.internal.FunctionReferenceImpl

private class SubscriptionDetailResumeAction(
    receiver: SubscriptionDetailViewModel,
) : () -> Unit, FunctionReferenceImpl(0, receiver, SubscriptionDetailViewModel::class.java, "resume", "resume()V", 0) {
    /**
     * The cast holds because the constructor only accepts a SubscriptionDetailViewModel.
     */
    override fun invoke() { (receiver as SubscriptionDetailViewModel).resume() }
}

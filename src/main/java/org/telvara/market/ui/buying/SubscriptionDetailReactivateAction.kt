package org.telvara.market.ui.buying

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-arity reference: invoke calls reactivate() on the receiver bound at construction.
 */
private class SubscriptionDetailReactivateAction(
    receiver: SubscriptionDetailViewModel,
) : () -> Unit, FunctionReferenceImpl(0, receiver, SubscriptionDetailViewModel::class.java, "reactivate", "reactivate()V", 0) {
    override fun invoke() { (receiver as SubscriptionDetailViewModel).reactivate() }
}

package org.telvara.market.ui.buying

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Equality compares the receiver plus the name and signature given here.
 */
private class SubscriptionDetailPauseAction(
    receiver: SubscriptionDetailViewModel,
) : () -> Unit, FunctionReferenceImpl(0, receiver, SubscriptionDetailViewModel::class.java, "pause", "pause()V", 0) {
    override fun invoke() { (receiver as SubscriptionDetailViewModel).pause() }
}

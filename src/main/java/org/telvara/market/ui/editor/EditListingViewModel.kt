package org.telvara.market.ui.editor

import org.telvara.market.lib.toMinorUnits
import org.telvara.market.model.Condition
import org.telvara.market.model.Currency
import org.telvara.market.model.Interval
import org.telvara.market.model.ListingType
import org.telvara.market.model.PricingModel

/**
 * Formats minor units as a major-unit string, e.g. 1234 GBP gives "12.34" and 500 JPY gives "500".
 */
internal fun minorToMajor(
    amount: Long,
    currency: Currency,
): String {
    // Number of minor-unit decimal places for the currency
    val es =
        when (currency) {
            Currency.GBP, Currency.USD, Currency.EUR -> 2
            Currency.JPY -> 0
        }
    // Zero-decimal currencies skip the floating-point division, so large amounts keep exact
    // digits.
    if (es == 0) return amount.toString()
    var pow = 1.0
    for (i in 0 until es) {
        pow *= 10.0
    }
    val value = amount / pow
    return if (es == 0) value.toLong().toString() else "%.${es}f".format(value)
}

/**
 * Auctions check the reserve rather than the price. Zero or negative amounts, and currencies
 * absent from STRIPE_MINIMUMS, are never reported as below the minimum.
 */
fun priceBelowStripeMinimum(state: EditUiState): Boolean {
    val raw =
        if (state.pricing ==
            PricingModel.AUCTION
        ) {
            state.reserveText
        } else {
            state.priceText
        }
    val amount = toMinorUnits(raw, state.currency)
    if (amount <= 0) return false
    val min = STRIPE_MINIMUMS[state.currency] ?: return false
    return amount < min
}

// Wire values sent to the server for each enum.
internal fun conditionWire(c: Condition): String = when (c) { Condition.NEW -> "new"; Condition.USED -> "used"; Condition.REFURBISHED -> "refurbished" }
internal fun typeWire(t: ListingType): String = when (t) { ListingType.PHYSICAL -> "physical"; ListingType.DIGITAL -> "digital" }
internal fun pricingWire(p: PricingModel): String = when (p) { PricingModel.FIXED -> "fixed"; PricingModel.PWYW -> "pwyw"; PricingModel.SUBSCRIPTION -> "subscription"; PricingModel.AUCTION -> "auction" }
internal fun currencyWire(c: Currency): String = when (c) { Currency.GBP -> "gbp"; Currency.USD -> "usd"; Currency.EUR -> "eur"; Currency.JPY -> "jpy" }
internal fun intervalWire(i: Interval): String = when (i) { Interval.MONTHLY -> "monthly"; Interval.YEARLY -> "yearly" }

val AUCTION_DURATIONS = listOf(1, 3, 5, 7, 10, 14)

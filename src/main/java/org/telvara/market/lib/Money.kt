package org.telvara.market.lib

import org.telvara.market.model.Currency
import java.math.BigDecimal
import java.text.NumberFormat

private fun Currency.decimals(): Int = if (this == Currency.JPY) 0 else 2

/** [amountMinor] minor units of [currency] as money, e.g. 1234 GBP gives "£12.34". */
fun formatPrice(amountMinor: Long, currency: Currency): String {
    val format = NumberFormat.getCurrencyInstance()
    format.currency = java.util.Currency.getInstance(currency.name)
    format.minimumFractionDigits = currency.decimals()
    format.maximumFractionDigits = currency.decimals()
    return format.format(BigDecimal.valueOf(amountMinor, currency.decimals()))
}

/** A typed amount ("12.5") in minor units of [currency] (1250); 0 for blank or unreadable text. */
fun toMinorUnits(text: String, currency: Currency): Long =
    text.trim().toBigDecimalOrNull()?.movePointRight(currency.decimals())?.toLong() ?: 0

/** A seller's average rating as the stars to draw, 0 to 5. */
fun ratingStars(rating: Double): Float = rating.toFloat().coerceIn(0f, 5f)

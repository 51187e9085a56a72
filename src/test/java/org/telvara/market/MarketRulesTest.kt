/*
 * Checks the pure pricing rules with no screen or server involved. The first is the conversion of
 * typed amounts into integer minor units for each currency, and back again. The second is the
 * editor's check against the payment provider's minimum charge.
 */
package org.telvara.market

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.telvara.market.lib.toMinorUnits
import org.telvara.market.model.Currency
import org.telvara.market.model.PricingModel
import org.telvara.market.ui.editor.EditUiState
import org.telvara.market.ui.editor.minorToMajor
import org.telvara.market.ui.editor.priceBelowStripeMinimum

class MarketRulesTest {
    @Test
    fun convertsTypedAmountsToMinorUnitsAndBack() {
        // GBP has two decimals, so "12.5" becomes 1250; JPY has none, so "500" stays 500; text
        // that is not a number yields 0 rather than throwing.
        assertEquals(1250L, toMinorUnits("12.5", Currency.GBP))
        assertEquals(500L, toMinorUnits("500", Currency.JPY))
        assertEquals(0L, toMinorUnits("twelve", Currency.EUR))
        assertEquals("12.34", minorToMajor(1234, Currency.GBP))
        assertEquals("500", minorToMajor(500, Currency.JPY))
    }

    @Test
    fun checksTheProviderMinimumOnTheChargedAmount() {
        // 0.20 GBP is 20 minor units and is flagged; 0.30 is not, and an empty price is not
        // flagged either.
        assertTrue(priceBelowStripeMinimum(EditUiState(priceText = "0.20", currency = Currency.GBP)))
        assertFalse(priceBelowStripeMinimum(EditUiState(priceText = "0.30", currency = Currency.GBP)))
        assertFalse(priceBelowStripeMinimum(EditUiState(priceText = "", currency = Currency.USD)))
        // An auction is charged at least its reserve, so the reserve is what is checked.
        assertTrue(priceBelowStripeMinimum(EditUiState(pricing = PricingModel.AUCTION, priceText = "10", reserveText = "0.1")))
    }
}

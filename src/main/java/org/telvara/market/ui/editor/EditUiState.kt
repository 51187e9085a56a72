/*
 * Screen state for the listing editor, held as one immutable data class, so any change means a new
 * copy. Progress for autosave and for publishing is tracked with the same four-value status.
 */
package org.telvara.market.ui.editor

import org.telvara.market.model.Asset
import org.telvara.market.model.Category
import org.telvara.market.model.Condition
import org.telvara.market.model.Currency
import org.telvara.market.model.Interval
import org.telvara.market.model.ListingStatus
import org.telvara.market.model.ListingType
import org.telvara.market.model.Photo
import org.telvara.market.model.PricingModel
import org.telvara.market.model.ShippingOption

/**
 * Shared by saveStatus and publishStatus.
 */
enum class SaveStatus { IDLE, SAVING, SAVED, ERROR }

/** The least a card payment may be, in minor units, by currency. */
val STRIPE_MINIMUMS: Map<Currency, Long> = mapOf(Currency.GBP to 30, Currency.USD to 50, Currency.EUR to 50, Currency.JPY to 50)

/**
 * The defaults describe a new listing that is still loading: id 0, category 0, GBP, fixed price
 * and a seven-day duration. Amounts are kept as raw text, and status and stripeOnboarded start as
 * null.
 */
data class EditUiState(
    val isLoading: Boolean = true,
    val isNew: Boolean = true,
    val id: Long = 0,
    val status: ListingStatus? = null,
    val stripeOnboarded: Boolean? = null,
    val title: String = "",
    val description: String = "",
    val categories: List<Category> = emptyList(),
    val category: Long = 0,
    val condition: Condition = Condition.NEW,
    val type: ListingType = ListingType.PHYSICAL,
    val pickup: Boolean = false,
    val shipping: Boolean = false,
    val download: Boolean = false,
    val pricing: PricingModel = PricingModel.FIXED,
    val currency: Currency = Currency.GBP,
    val priceText: String = "",
    val reserveText: String = "",
    val instantText: String = "",
    val interval: Interval = Interval.MONTHLY,
    val durationDays: Int = 7,
    val photos: List<Photo> = emptyList(),
    val isUploadingPhoto: Boolean = false,
    val assets: List<Asset> = emptyList(),
    val isUploadingAsset: Boolean = false,
    val location: String = "",
    val zones: List<ShippingOption> = emptyList(),
    val tagsText: String = "",
    val saveStatus: SaveStatus = SaveStatus.IDLE,
    val publishStatus: SaveStatus = SaveStatus.IDLE,
    val appealSent: Boolean = false,
)

/*
 * Data shapes for market listings as Gson reads and writes them: enums whose @SerializedName
 * values are the wire strings, the listing with prices in minor units, and the seller, auction,
 * bid, asset, audit and review records a listing page shows. Every field has a default, so each
 * class gets a no-argument constructor and JSON fields that are missing keep those defaults.
 */
package org.telvara.market.model

import com.google.gson.annotations.SerializedName

enum class Condition { @SerializedName("new") NEW, @SerializedName("used") USED, @SerializedName("refurbished") REFURBISHED }

/**
 * formatPrice passes the constant's name to java.util.Currency.getInstance, so names must stay
 * valid currency codes. JPY is treated as having 0 decimals and the others 2, so 1234 JPY is 1234
 * yen and 1234 GBP is £12.34.
 */
enum class Currency { @SerializedName("gbp") GBP, @SerializedName("usd") USD, @SerializedName("eur") EUR, @SerializedName("jpy") JPY }

enum class Interval { @SerializedName("monthly") MONTHLY, @SerializedName("yearly") YEARLY }

enum class ListingType { @SerializedName("physical") PHYSICAL, @SerializedName("digital") DIGITAL }

enum class PricingModel {
    @SerializedName("fixed") FIXED,
    @SerializedName("pwyw") PWYW,
    @SerializedName("subscription") SUBSCRIPTION,
    @SerializedName("auction") AUCTION,
}

enum class ListingStatus {
    @SerializedName("draft") DRAFT,
    @SerializedName("active") ACTIVE,
    @SerializedName("sold") SOLD,
    @SerializedName("expired") EXPIRED,
    @SerializedName("rejected") REJECTED,
    @SerializedName("removed") REMOVED,
    ;

    fun wireName(): String = name.lowercase()
}

/**
 * Only the id is carried; photoUrl builds the thumbnail address from it.
 */
data class Photo(val id: String = "")

data class Category(val id: Long = 0, val name: String = "")

/** A shipping zone: where to, its price in minor units, the days it takes, and notes. */
data class ShippingOption(
    val region: String = "",
    val price: Long = 0,
    val days: Int = 0,
    val notes: String = "",
)

/** A listing; prices are in minor units of [currency]. */
data class Listing(
    val id: Long = 0,
    val title: String = "",
    val description: String = "",
    val seller: String? = null,
    val sellerName: String = "",
    val category: Long? = null,
    val condition: Condition = Condition.NEW,
    val type: ListingType = ListingType.PHYSICAL,
    val pricing: PricingModel = PricingModel.FIXED,
    val currency: Currency = Currency.GBP,
    val price: Long = 0,
    val reserve: Long = 0,
    val instant: Long = 0,
    val interval: Interval = Interval.MONTHLY,
    val duration: Int = 7,
    val pickup: Boolean = false,
    val shipping: Boolean = false,
    val download: Boolean = false,
    val zones: List<ShippingOption> = emptyList(),
    val location: String = "",
    val tags: List<String> = emptyList(),
    val status: ListingStatus? = null,
    val photo: Photo? = null,
    val saved: Boolean = false,
    val created: Long = 0,
)

data class Seller(
    val id: String = "",
    val name: String = "",
    val rating: Double = 0.0,
    val reviews: Long = 0,
    val sales: Long = 0,
    val onboarded: Int? = null,
    val verified: Int? = null,
)

/** An auction's state: the highest bid so far and the least the next bid may be. */
data class Auction(val ends: Long = 0, val high: Long = 0, val minimum: Long = 0, val winner: String? = null)

data class Bid(val bidderName: String = "", val amount: Long = 0, val created: Long = 0)

data class Asset(val id: String = "", val filename: String = "", val size: Long = 0, val mime: String = "", val url: String = "")

data class AuditEvent(val action: String = "", val actorName: String = "", val timestamp: Long = 0)

/**
 * rating is a whole number here, while Seller.rating is a Double average that ratingStars clamps
 * to 0 to 5.
 */
data class Review(
    val id: String = "",
    val listing: Long = 0,
    val listingTitle: String = "",
    val sellerName: String = "",
    val rating: Int = 0,
    val text: String = "",
    val reviewerName: String = "",
    val response: String = "",
    val created: Long = 0,
)

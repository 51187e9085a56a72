package org.telvara.market.model

import com.google.gson.annotations.SerializedName

enum class OrderStatus {
    @SerializedName("pending") PENDING,
    @SerializedName("paid") PAID,
    @SerializedName("shipped") SHIPPED,
    @SerializedName("completed") COMPLETED,
    @SerializedName("refunded") REFUNDED,
}

enum class SubscriptionStatus {
    @SerializedName("pending") PENDING,
    @SerializedName("active") ACTIVE,
    @SerializedName("paused") PAUSED,
    @SerializedName("cancelled") CANCELLED,
}

/** The listing an order is for, as the order shows it. */
data class OrderListing(val id: Long = 0, val title: String = "", val photo: Photo? = null)

/** An order; amounts are in minor units of [currency], times in seconds (0 = not yet). */
data class Order(
    val id: String = "",
    val title: String? = null,
    val status: OrderStatus? = null,
    val buyer: String = "",
    val buyerName: String? = null,
    val amount: Long = 0,
    val currency: Currency = Currency.GBP,
    val created: Long = 0,
    val shipped: Long = 0,
    val completed: Long = 0,
    val listing: OrderListing = OrderListing(),
)

data class Subscription(
    val id: String = "",
    val listing: Long = 0,
    val buyer: String = "",
    val buyerName: String? = null,
    val currency: Currency? = null,
    val interval: Interval? = null,
    val amount: Long = 0,
    val title: String? = null,
    val status: SubscriptionStatus? = null,
    val cancelled: Long = 0,
)

/** What a sale costs its seller and pays out, in minor units of the order's currency. */
data class FeeLines(val gross: Long = 0, val processor: Long = 0, val platform: Long = 0, val payout: Long = 0)

data class Shipment(val carrier: String = "", val tracking: String = "", val url: String = "")

data class Refund(val amount: Long = 0, val reason: String = "", val details: String = "", val status: String = "", val created: Long = 0)

/** A buyer's dispute: open until the seller responds, then responded, then resolved. */
data class Dispute(
    val reason: String = "",
    val details: String = "",
    val status: String = "",
    val due: Long = 0,
    val response: String = "",
    val evidence: List<Asset> = emptyList(),
)

/** An order with all its page shows, to its buyer and to its seller alike. */
data class OrderDetailResponse(
    val order: Order = Order(),
    val listing: Listing = Listing(),
    val fees: FeeLines? = null,
    val shipment: Shipment? = null,
    val refunds: List<Refund> = emptyList(),
    val dispute: Dispute? = null,
    val review: Review? = null,
    val assets: List<Asset> = emptyList(),
    val audit: List<AuditEvent> = emptyList(),
)

/** The seller's rates: percentages of each sale, plus the processor's fixed part in minor units. */
data class SellerFees(val platformPercent: Double = 0.0, val processorPercent: Double = 0.0, val processorFixed: Long = 0, val currency: Currency = Currency.GBP)

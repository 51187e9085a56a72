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

package org.telvara.market.model

/** A market member as others see them; [breakdown] counts reviews by stars, "1" to "5". */
data class Profile(
    val id: String = "",
    val name: String = "",
    val biography: String = "",
    val since: Long = 0,
    val rating: Double = 0.0,
    val reviews: Int = 0,
    val sales: Int = 0,
    val verified: Boolean = false,
    val breakdown: Map<String, Int> = emptyMap(),
)

/** A listing the user bid on: their highest bid, the auction's, its end and how it stands for them. */
data class MyBid(
    val listing: Listing = Listing(),
    val amount: Long = 0,
    val high: Long = 0,
    val ends: Long = 0,
    val status: String = "",
)

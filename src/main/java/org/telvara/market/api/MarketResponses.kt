package org.telvara.market.api

import org.telvara.market.model.AuditEvent
import org.telvara.market.model.Asset
import org.telvara.market.model.Auction
import org.telvara.market.model.Bid
import org.telvara.market.model.Category
import org.telvara.market.model.Listing
import org.telvara.market.model.Photo
import org.telvara.market.model.Review
import org.telvara.market.model.Seller
import org.telvara.market.model.MarketThread
import org.telvara.market.model.Message
import org.telvara.market.model.ThreadListingPreview
import org.telvara.market.model.Order
import org.telvara.market.model.Subscription
import org.telvara.market.model.MyBid

data class ListingsResponse(val listings: List<Listing> = emptyList(), val hasMore: Boolean = false)

data class CategoriesResponse(val categories: List<Category> = emptyList())

/** The viewer's market account: activated or not, and whether they sell. */
data class AccountStatus(val active: Boolean = false, val seller: Boolean = false)

/** A listing with what its page shows; [identity] is the viewer's. */
data class ListingDetail(
    val listing: Listing = Listing(),
    val seller: Seller = Seller(),
    val auction: Auction? = null,
    val bids: List<Bid> = emptyList(),
    val assets: List<Asset> = emptyList(),
    val photos: List<Photo> = emptyList(),
    val audit: List<AuditEvent> = emptyList(),
    val identity: String? = null,
)

data class ReviewsResponse(val reviews: List<Review> = emptyList())

data class PhotosResponse(val photos: List<Photo> = emptyList())

data class AssetsResponse(val assets: List<Asset> = emptyList())

data class StripeStatus(val chargesEnabled: Boolean = false, val payoutsEnabled: Boolean = false)

data class UrlResponse(val url: String = "")

/** An order or subscription just made, and the payment provider's page that pays it. */
data class PaymentResponse(val id: String = "", val url: String = "")

data class ThreadResponse(
    val thread: MarketThread = MarketThread(),
    val listing: ThreadListingPreview = ThreadListingPreview(),
    val messages: List<Message> = emptyList(),
    val identity: String? = null,
)

data class OrdersResponse(val orders: List<Order> = emptyList())

data class SubscriptionsResponse(val subscriptions: List<Subscription> = emptyList(), val hasMore: Boolean = false)

data class ThreadsResponse(val threads: List<MarketThread> = emptyList())

data class BidsResponse(val bids: List<MyBid> = emptyList())

data class Charge(val amount: Long = 0, val created: Long = 0, val status: String = "")

/** A subscription with its listing, what was charged so far and when the next charge is due (0: none). */
data class SubscriptionDetailResponse(
    val subscription: Subscription = Subscription(),
    val listing: Listing = Listing(),
    val charges: List<Charge> = emptyList(),
    val next: Long = 0,
)

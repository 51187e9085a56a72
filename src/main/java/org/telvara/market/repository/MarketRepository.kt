package org.telvara.market.repository

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.toMochiError
import org.telvara.market.api.AccountStatus
import org.telvara.market.api.ListingDetail
import org.telvara.market.api.ListingsResponse
import org.telvara.market.api.MarketApi
import org.telvara.market.api.PaymentResponse
import org.telvara.market.api.StripeStatus
import org.telvara.market.api.UrlResponse
import org.telvara.market.model.Asset
import org.telvara.market.model.Category
import org.telvara.market.model.Listing
import org.telvara.market.model.Photo
import org.telvara.market.model.Review
import javax.inject.Inject
import org.telvara.market.model.OrderDetailResponse
import org.telvara.market.model.SellerFees
import javax.inject.Singleton
import org.telvara.market.model.MarketThread
import org.telvara.market.model.Message
import org.telvara.market.api.ThreadResponse
import org.telvara.market.model.Order
import org.telvara.market.api.SubscriptionsResponse
import org.telvara.market.model.Profile
import org.telvara.market.model.MyBid
import org.telvara.market.model.AccountSettings
import org.telvara.market.model.Subscription
import org.telvara.market.api.SubscriptionDetailResponse

@Singleton
class MarketRepository @Inject constructor(
    private val api: MarketApi,
) {
    suspend fun search(query: String, filters: Map<String, String>, page: Int): ListingsResponse =
        call { api.search(query, filters, page) }

    suspend fun categories(): List<Category> = call { api.categories().categories }

    suspend fun account(): AccountStatus = call { api.account() }

    suspend fun activate(): AccountStatus = call { api.activate() }

    suspend fun listing(id: Long): ListingDetail = call { api.listing(id) }

    suspend fun userReviews(userId: String): List<Review> = call { api.userReviews(userId).reviews }

    suspend fun report(id: Long, reason: String, details: String) = call { api.report(id, mapOf("reason" to reason, "details" to details)) }

    /** Bids [amount], with an optional [ceiling] the server bids up to for the bidder. */
    suspend fun bid(id: Long, amount: Long, ceiling: Long?): ListingDetail =
        call { api.bid(id, buildMap { put("amount", amount); ceiling?.let { put("ceiling", it) } }) }

    suspend fun order(id: Long, fields: Map<String, String>): PaymentResponse = call { api.order(id, fields) }

    suspend fun subscribe(id: Long): PaymentResponse = call { api.subscribe(id) }

    suspend fun create(): Listing = call { api.create() }

    suspend fun update(listing: Listing): Listing = call { api.update(listing.id, listing) }

    suspend fun publish(id: Long): Listing = call { api.publish(id) }

    suspend fun delete(id: Long) = call { api.delete(id) }

    suspend fun appeal(id: Long, reason: String) = call { api.appeal(id, mapOf("reason" to reason)) }

    suspend fun relist(id: Long): Listing = call { api.relist(id) }

    suspend fun uploadPhotos(id: Long, uris: List<Uri>, resolver: ContentResolver): List<Photo> =
        call { api.uploadPhotos(id, parts(uris, resolver)).photos }

    suspend fun deletePhoto(id: Long, photo: String): List<Photo> = call { api.deletePhoto(id, mapOf("photo" to photo)).photos }

    suspend fun reorderPhotos(id: Long, order: List<String>): List<Photo> = call { api.reorderPhotos(id, mapOf("order" to order)).photos }

    suspend fun uploadAssets(id: Long, uris: List<Uri>, resolver: ContentResolver): List<Asset> =
        call { api.uploadAssets(id, parts(uris, resolver)).assets }

    suspend fun deleteAsset(id: Long, asset: String): List<Asset> = call { api.deleteAsset(id, mapOf("asset" to asset)).assets }

    suspend fun reorderAssets(id: Long, order: List<String>): List<Asset> = call { api.reorderAssets(id, mapOf("order" to order)).assets }

    suspend fun addExternalAsset(id: Long, url: String, filename: String, mime: String): List<Asset> =
        call { api.addExternalAsset(id, mapOf("url" to url, "filename" to filename, "mime" to mime)).assets }

    suspend fun stripeStatus(): StripeStatus = call { api.stripeStatus() }

    suspend fun stripeOnboarding(returnUrl: String): UrlResponse = call { api.stripeOnboarding(mapOf("returnUrl" to returnUrl)) }

    suspend fun startThread(listingId: Long): MarketThread = call { api.startThread(listingId) }

    suspend fun thread(threadId: Long): ThreadResponse = call { api.thread(threadId) }

    suspend fun send(threadId: Long, body: String): Message = call { api.send(threadId, mapOf("body" to body)) }

    suspend fun threads(): List<MarketThread> = call { api.threads().threads }

    suspend fun purchases(): List<Order> = call { api.purchases().orders }

    suspend fun subscribers(page: Int): SubscriptionsResponse = call { api.subscribers(page) }

    suspend fun profile(userId: String): Profile = call { api.profile(userId) }

    suspend fun reviews(tab: String): List<Review> = call { api.reviews(tab).reviews }

    suspend fun respond(reviewId: String, response: String): Review = call { api.respond(reviewId, mapOf("response" to response)) }

    suspend fun bids(tab: String): List<MyBid> = call { api.bids(tab).bids }

    suspend fun accountSettings(): AccountSettings = call { api.accountSettings() }

    suspend fun saveAccountSettings(settings: AccountSettings): AccountSettings = call { api.saveAccountSettings(settings) }

    suspend fun activateSeller(): AccountStatus = call { api.activateSeller() }

    suspend fun stripeDashboard(): UrlResponse = call { api.stripeDashboard() }

    suspend fun subscriptions(): List<Subscription> = call { api.subscriptions().subscriptions }

    suspend fun subscription(id: String): SubscriptionDetailResponse = call { api.subscription(id) }

    suspend fun changeSubscription(id: String, action: String): Subscription = call { api.changeSubscription(id, action) }

    suspend fun purchase(id: String): OrderDetailResponse = call { api.purchase(id) }

    suspend fun purchaseAction(id: String, action: String, fields: Map<String, String> = emptyMap()): OrderDetailResponse =
        call { api.purchaseAction(id, action, fields) }

    suspend fun continuePayment(id: String): UrlResponse = call { api.continuePayment(id) }

    suspend fun myListings(status: String, query: String, page: Int): ListingsResponse = call { api.myListings(status, query, page) }

    suspend fun fees(): SellerFees = call { api.fees() }

    suspend fun sales(): List<Order> = call { api.sales().orders }

    suspend fun sale(id: String): OrderDetailResponse = call { api.sale(id) }

    suspend fun saleAction(id: String, action: String, fields: Map<String, String>): OrderDetailResponse = call { api.saleAction(id, action, fields) }

    suspend fun respondToDispute(id: String, response: String, uris: List<Uri>, resolver: ContentResolver): OrderDetailResponse =
        call { api.respondToDispute(id, response.toRequestBody("text/plain".toMediaTypeOrNull()), parts(uris, resolver)) }

    suspend fun saleThread(id: String): MarketThread = call { api.saleThread(id) }

    private fun parts(uris: List<Uri>, resolver: ContentResolver): List<MultipartBody.Part> = uris.map { uri ->
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
        val type = resolver.getType(uri) ?: "application/octet-stream"
        MultipartBody.Part.createFormData("files", uri.lastPathSegment ?: "file", bytes.toRequestBody(type.toMediaTypeOrNull()))
    }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError.
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw e.toMochiError()
    }
}

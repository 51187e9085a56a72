package org.telvara.market.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.telvara.market.model.OrderDetailResponse
import org.telvara.market.model.SellerFees
import org.telvara.market.model.Listing
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import org.telvara.market.model.MarketThread
import org.telvara.market.model.Message
import org.telvara.market.model.Profile
import org.telvara.market.model.Review
import org.telvara.market.model.AccountSettings
import org.telvara.market.model.Subscription

/** The market's endpoints, relative to `<server>/market/`; a listing is named by its id. */
interface MarketApi {
    /** Listings matching [query] and the filters (category, type, condition, pricing, delivery, min, max, sort, tag). */
    @GET("search")
    suspend fun search(@Query("q") query: String, @QueryMap filters: Map<String, String>, @Query("page") page: Int): ListingsResponse

    @GET("categories")
    suspend fun categories(): CategoriesResponse

    @GET("account")
    suspend fun account(): AccountStatus

    @POST("account/activate")
    suspend fun activate(): AccountStatus

    @GET("saved")
    suspend fun saved(): ListingsResponse

    @POST("{id}/-/save")
    suspend fun save(@Path("id") id: Long)

    @POST("{id}/-/unsave")
    suspend fun unsave(@Path("id") id: Long)

    @GET("{id}")
    suspend fun listing(@Path("id") id: Long): ListingDetail

    @GET("user/{id}/reviews")
    suspend fun userReviews(@Path("id") userId: String): ReviewsResponse

    @POST("{id}/-/report")
    suspend fun report(@Path("id") id: Long, @Body body: Map<String, String>)

    @POST("{id}/-/bid")
    suspend fun bid(@Path("id") id: Long, @Body body: Map<String, Long>): ListingDetail

    @POST("{id}/-/order")
    suspend fun order(@Path("id") id: Long, @Body body: Map<String, String>): PaymentResponse

    @POST("{id}/-/subscribe")
    suspend fun subscribe(@Path("id") id: Long): PaymentResponse

    @POST("create")
    suspend fun create(): Listing

    /** Saves the draft's fields as they stand (autosave); the same fields as [Listing]. */
    @POST("{id}/-/update")
    suspend fun update(@Path("id") id: Long, @Body listing: Listing): Listing

    @POST("{id}/-/publish")
    suspend fun publish(@Path("id") id: Long): Listing

    @POST("{id}/-/delete")
    suspend fun delete(@Path("id") id: Long)

    @POST("{id}/-/appeal")
    suspend fun appeal(@Path("id") id: Long, @Body body: Map<String, String>)

    @POST("{id}/-/relist")
    suspend fun relist(@Path("id") id: Long): Listing

    @Multipart
    @POST("{id}/-/photos")
    suspend fun uploadPhotos(@Path("id") id: Long, @Part files: List<MultipartBody.Part>): PhotosResponse

    @POST("{id}/-/photos/delete")
    suspend fun deletePhoto(@Path("id") id: Long, @Body body: Map<String, String>): PhotosResponse

    @POST("{id}/-/photos/reorder")
    suspend fun reorderPhotos(@Path("id") id: Long, @Body body: Map<String, @JvmSuppressWildcards List<String>>): PhotosResponse

    @Multipart
    @POST("{id}/-/assets")
    suspend fun uploadAssets(@Path("id") id: Long, @Part files: List<MultipartBody.Part>): AssetsResponse

    @POST("{id}/-/assets/delete")
    suspend fun deleteAsset(@Path("id") id: Long, @Body body: Map<String, String>): AssetsResponse

    @POST("{id}/-/assets/reorder")
    suspend fun reorderAssets(@Path("id") id: Long, @Body body: Map<String, @JvmSuppressWildcards List<String>>): AssetsResponse

    @POST("{id}/-/assets/external")
    suspend fun addExternalAsset(@Path("id") id: Long, @Body body: Map<String, String>): AssetsResponse

    @GET("seller/stripe")
    suspend fun stripeStatus(): StripeStatus

    @POST("seller/stripe/onboarding")
    suspend fun stripeOnboarding(@Body body: Map<String, String>): UrlResponse

    /** The user's thread with the seller of a listing, started if there is none. */
    @POST("{id}/-/thread")
    suspend fun startThread(@Path("id") listingId: Long): MarketThread

    @GET("thread/{id}")
    suspend fun thread(@Path("id") threadId: Long): ThreadResponse

    @POST("thread/{id}/-/send")
    suspend fun send(@Path("id") threadId: Long, @Body body: Map<String, String>): Message

    @GET("threads")
    suspend fun threads(): ThreadsResponse

    @GET("purchases")
    suspend fun purchases(): OrdersResponse

    @GET("subscribers")
    suspend fun subscribers(@Query("page") page: Int): SubscriptionsResponse

    @GET("user/{id}")
    suspend fun profile(@Path("id") userId: String): Profile

    /** The reviews the user received as a seller, or ([tab] "sent") wrote as a buyer. */
    @GET("reviews")
    suspend fun reviews(@Query("tab") tab: String): ReviewsResponse

    @POST("review/{id}/-/respond")
    suspend fun respond(@Path("id") reviewId: String, @Body body: Map<String, String>): Review

    /** The user's bids, by [tab]: all, active, outbid, won, lost. */
    @GET("bids")
    suspend fun bids(@Query("tab") tab: String): BidsResponse

    @GET("account/settings")
    suspend fun accountSettings(): AccountSettings

    @POST("account/settings")
    suspend fun saveAccountSettings(@Body settings: AccountSettings): AccountSettings

    @POST("seller/activate")
    suspend fun activateSeller(): AccountStatus

    /** The payment provider's dashboard for a connected seller. */
    @POST("seller/stripe/dashboard")
    suspend fun stripeDashboard(): UrlResponse

    @GET("subscriptions")
    suspend fun subscriptions(): SubscriptionsResponse

    @GET("subscription/{id}")
    suspend fun subscription(@Path("id") id: String): SubscriptionDetailResponse

    /** Pauses, resumes, cancels or reactivates a subscription. */
    @POST("subscription/{id}/-/{action}")
    suspend fun changeSubscription(@Path("id") id: String, @Path("action") action: String): Subscription

    @GET("purchase/{id}")
    suspend fun purchase(@Path("id") id: String): OrderDetailResponse

    /** A buyer's action on an order: confirm, refund, dispute, review (fields in [body]), or pay (gives the payment page). */
    @POST("purchase/{id}/-/{action}")
    suspend fun purchaseAction(@Path("id") id: String, @Path("action") action: String, @Body body: Map<String, String>): OrderDetailResponse

    @POST("purchase/{id}/-/pay")
    suspend fun continuePayment(@Path("id") id: String): UrlResponse

    /** The seller's own listings in a status ("" for all) whose title holds [query]. */
    @GET("listings")
    suspend fun myListings(@Query("status") status: String, @Query("q") query: String, @Query("page") page: Int): ListingsResponse

    @GET("seller/fees")
    suspend fun fees(): SellerFees

    @GET("sales")
    suspend fun sales(): OrdersResponse

    @GET("sale/{id}")
    suspend fun sale(@Path("id") id: String): OrderDetailResponse

    /** A seller's action on a sale: ship (carrier, tracking) or refund (amount, reason). */
    @POST("sale/{id}/-/{action}")
    suspend fun saleAction(@Path("id") id: String, @Path("action") action: String, @Body body: Map<String, String>): OrderDetailResponse

    /** The seller's answer to a dispute, with evidence files. */
    @Multipart
    @POST("sale/{id}/-/dispute")
    suspend fun respondToDispute(@Path("id") id: String, @Part("response") response: RequestBody, @Part files: List<MultipartBody.Part>): OrderDetailResponse

    /** The seller's thread with the sale's buyer, started if there is none. */
    @POST("sale/{id}/-/thread")
    suspend fun saleThread(@Path("id") id: String): MarketThread
}

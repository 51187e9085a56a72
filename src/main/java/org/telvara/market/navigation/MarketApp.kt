package org.telvara.market.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import org.telvara.market.ui.account.AccountSettingsScreen
import org.telvara.market.ui.account.NotificationPreferencesScreen
import org.telvara.market.ui.account.PublicProfileScreen
import org.telvara.market.ui.account.SellerSettingsScreen
import org.telvara.market.ui.browse.HomeScreen
import org.telvara.market.ui.buying.MyBidsScreen
import org.telvara.market.ui.buying.MySubscriptionsScreen
import org.telvara.market.ui.buying.SubscriptionDetailScreen
import org.telvara.market.ui.buying.SavedListingsScreen
import org.telvara.market.ui.checkout.CheckoutScreen
import org.telvara.market.ui.editor.EditListingScreen
import org.telvara.market.ui.listing.ListingDetailScreen
import org.telvara.market.ui.buying.MyPurchasesScreen
import org.telvara.market.ui.messages.MessageThreadScreen
import org.telvara.market.ui.messages.MessagesInboxScreen
import org.telvara.market.ui.reviews.ReviewsScreen
import org.telvara.market.ui.selling.MySubscribersScreen
import org.telvara.market.ui.buying.PurchaseDetailScreen
import org.telvara.market.ui.selling.MyListingsScreen
import org.telvara.market.ui.selling.MySalesScreen
import org.telvara.market.ui.selling.SaleDetailScreen

/** The market's routes; each helper gives the route that opens one screen. */
object MarketApp {
    const val HOME = "market?tag={tag}"
    const val LISTING = "market/listing/{listingId}"
    const val EDIT = "market/listing/{listingId}/edit"
    const val NEW = "market/new"
    const val CHECKOUT = "market/checkout/{listingId}?subscription={subscription}"
    const val SAVED = "market/saved"
    const val THREAD = "market/messages/{listingId}/{threadId}"

    fun listingDetail(id: String) = "market/listing/$id"

    fun listingEdit(id: String) = "market/listing/$id/edit"

    fun homeWithTag(tag: String) = "market?tag=${Uri.encode(tag)}"

    /** A listing's message thread; a [threadId] of "new" starts one with its seller. */
    fun messageThread(listingId: String, threadId: String) = "market/messages/$listingId/$threadId"

    fun publicProfile(userId: String) = "market/user/$userId"

    /** The checkout of a listing; a subscription adds `?subscription=true`. */
    fun checkout(listingId: String) = "market/checkout/$listingId"
}

/** The market app: browse, a listing, its checkout, the editor, saved listings, purchases and their detail, bids, my listings, sales and their detail, subscribers, messages, reviews, profiles, account and notification settings. */
@Composable
fun MarketNavHost() {
    val nav = rememberNavController()
    NavHost(nav, startDestination = MarketApp.HOME) {
        composable(MarketApp.HOME, arguments = listOf(navArgument("tag") { type = NavType.StringType; nullable = true })) {
            HomeScreen(nav)
        }
        composable(MarketApp.LISTING) { entry ->
            ListingDetailScreen(entry.arguments?.getString("listingId").orEmpty(), nav)
        }
        composable(MarketApp.EDIT) { EditListingScreen(nav) }
        composable(MarketApp.NEW) { EditListingScreen(nav) }
        composable(
            MarketApp.CHECKOUT,
            arguments = listOf(navArgument("subscription") { type = NavType.StringType; nullable = true }),
        ) { CheckoutScreen(nav) }
        composable(MarketApp.SAVED) { SavedListingsScreen(nav) }
        composable(MarketApp.THREAD) { MessageThreadScreen(nav) }
        composable("market/messages") { MessagesInboxScreen(nav) }
        composable("market/purchases") { MyPurchasesScreen(nav) }
        composable("market/purchase/{orderId}") { PurchaseDetailScreen(nav) }
        composable("market/listings") { MyListingsScreen(nav) }
        composable("market/sales") { MySalesScreen(nav) }
        composable("market/sale/{orderId}") { SaleDetailScreen(nav) }
        composable("market/subscribers") { MySubscribersScreen(nav) }
        composable("market/bids") { MyBidsScreen(nav) }
        composable("market/subscriptions") { MySubscriptionsScreen(nav) }
        composable("market/subscription/{subscriptionId}") { SubscriptionDetailScreen(nav) }
        composable("market/reviews") { ReviewsScreen(nav) }
        composable("market/user/{userId}") { PublicProfileScreen(nav) }
        composable("market/account/notifications") { NotificationPreferencesScreen(nav) }
        composable("market/account") { AccountSettingsScreen(nav) }
        composable("market/account/seller") { SellerSettingsScreen(nav) }
    }
}

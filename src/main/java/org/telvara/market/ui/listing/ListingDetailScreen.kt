/*
 * The screen for one listing. ListingDetailScreen starts loading on entry, collects the view
 * model's flows as Compose state and keeps the page's own dialog flags in remembered state. It
 * hands all of these holders to ListingDetailScreen6, which draws the body inside the Scaffold,
 * choosing loading, error, not-found or content and turning user actions into navigation, view
 * model calls or flag changes. The bottom bar and a lightbox dialog read the same flags to show
 * the report form, the bid form or a full-size photo. Asset downloads go to the system download
 * manager with the session cookie attached.
 */
package org.telvara.market.ui.listing

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import coil3.compose.AsyncImage
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.android.auth.SessionManager
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.lib.photoUrl
import org.telvara.market.lib.ratingStars
import org.telvara.market.model.Asset
import org.telvara.market.model.PricingModel
import org.telvara.market.navigation.MarketApp

/**
 * State holders are passed in rather than read once, so invoke reads their current values on each
 * recomposition.
 */
private class ListingDetailScreen6(
    private val viewModel: ListingDetailViewModel,
    private val listingId: String,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val sessionManager: SessionManager,
    private val context: Context,
    private val state: State<ListingDetailUiState>,
    private val currentUserId: State<String?>,
    private val isSaved: State<Boolean>,
    private val isReported: State<Boolean>,
    private val auditExpanded: MutableState<Boolean>,
    private val lightboxIndex: MutableIntState,
    private val lightboxOpen: MutableState<Boolean>,
    private val reportOpen: MutableState<Boolean>,
    private val bidErrorMessage: MutableState<String?>,
    private val bidOpen: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {
/**
 * Runs as the Scaffold's content lambda. Because invoke is composable, each read of a holder's
 * value below subscribes this scope to that holder.
 */
@Composable
override fun invoke(padding: PaddingValues) {
// The caller's padding is applied before any branch, so loading, error and content all sit inside
// it.
Box(
    modifier = Modifier
        .fillMaxSize()
        .padding(padding),
    contentAlignment = Alignment.TopStart,
) {
    // The branches are checked in order, so a loaded listing always wins over the loading and
    // error flags.
    when {
        // The spinner shows only before any listing has loaded, so a reload keeps the current
        // content on screen instead of blanking it.
        state.value.isLoading && state.value.listing == null -> LoadingState()
        // An error replaces the screen only when there is nothing to show. A failed refresh leaves
        // the loaded listing visible.
        state.value.error != null && state.value.listing == null -> ErrorState(
            message = state.value.error!!,
            onRetry = { viewModel.load(listingId) },
        )
        // Reached when not loading, no error and no listing, which is treated as not found.
        state.value.listing == null -> EmptyState(
            icon = Icons.Default.Inventory,
            title = stringResource(R.string.market_listing_detail_not_found),
        )
        else -> {
            // The branches above guarantee a listing here, so the non-null assertion cannot throw.
            val detail = state.value.listing!!
            // Listing, seller and auction are all taken from the one detail value, so every
            // section below reads the same loaded result.
            val listing = detail.listing
            val seller = detail.seller
            val auction = detail.auction
            // The null check matters: if the listing's seller were also null, a bare equality
            // would make a signed-out viewer count as the seller.
            val isSeller = currentUserId.value != null && currentUserId.value == listing.seller
            // The seller name falls back to the seller heading text when it is blank. The verified
            // badge shows when onboarded is above 0 or verified is at least 2, with null counted
            // as 0, so onboarded null with verified 1 shows no badge, while verified 2 shows it.
            ListingDetailContent(
                listing = listing,
                detail = detail,
                photos = state.value.photos,
                seller = seller,
                sellerName = seller.name.ifBlank { stringResource(R.string.market_listing_detail_seller_heading) },
                sellerStars = ratingStars(seller.rating),
                sellerReviewCount = seller.reviews.toInt(),
                sellerSales = seller.sales.toInt(),
                sellerVerified = (seller.onboarded ?: 0) > 0 || (seller.verified ?: 0) >= 2,
                auction = auction,
                bids = detail.bids,
                assets = detail.assets,
                audit = state.value.audit,
                sellerReviews = state.value.sellerReviews,
                isSeller = isSeller,
                isSaved = isSaved.value,
                isReported = isReported.value,
                auditExpanded = auditExpanded.value,
                onToggleAudit = { auditExpanded.value = !auditExpanded.value },
                onOpenLightbox = { idx ->
                    lightboxIndex.intValue = idx
                    lightboxOpen.value = true
                },
                onOpenProfile = { navController.navigate(MarketApp.publicProfile(seller.id)) },
                onOpenTag = { tag -> navController.navigate(MarketApp.homeWithTag(tag)) },
                onToggleSave = { viewModel.toggleSave() },
                onOpenReport = { reportOpen.value = true },
                onMessageSeller = {
                    navController.navigate(
                        MarketApp.messageThread(listing.id.toString(), "new"),
                    )
                },
                onBuyOrSubscribe = {
                    when (listing.pricing) {
                        // Subscriptions use the same checkout route as a one-off purchase, with a
                        // query flag added to mark them.
                        PricingModel.SUBSCRIPTION ->
                            navController.navigate(
                                MarketApp.checkout(listing.id.toString()) + "?subscription=true",
                            )
                        // Auctions open the bid dialog on this screen instead of navigating to
                        // checkout.
                        PricingModel.AUCTION -> {
                            // Clears any message from an earlier bid attempt so a reopened bid
                            // dialog starts without a stale error.
                            bidErrorMessage.value = null
                            // This only sets the flag; the bottom bar shows the bid form once the
                            // loaded detail has an auction.
                            bidOpen.value = true
                        }
                        else ->
                            navController.navigate(
                                MarketApp.checkout(listing.id.toString()),
                            )
                    }
                },
                onEdit = { navController.navigate(MarketApp.listingEdit(listing.id.toString())) },
                onRelist = { viewModel.relistListing() },
                onDownloadAsset = { asset -> downloadAsset(scope, sessionManager, context, asset) },
                currentUserId = currentUserId.value,
            )
        }
    }
}
}

}

/**
 * Starts the download in the screen's coroutine scope, so the click handler does not wait for it.
 * If that scope is cancelled before the work runs, nothing is queued.
 */
private fun downloadAsset(
    scope: CoroutineScope,
    sessionManager: SessionManager,
    context: Context,
    asset: Asset,
) {
    // With no server address the coroutine returns early and nothing is downloaded.
    scope.launch {
        // The download manager fetches the file with the session's cookie and tells the user when it is done.
        val server = sessionManager.serverUrl() ?: return@launch
        // The file address is the server address, a fixed market asset path and the asset id. A
        // missing cookie value is sent as an empty one, and the title falls back to the id when
        // the filename is blank.
        val request = DownloadManager.Request(Uri.parse("$server/market/-/asset/${asset.id}"))
            .addRequestHeader("Cookie", "${SessionManager.SESSION_COOKIE}=${sessionManager.sessionCookie().orEmpty()}")
            .setTitle(asset.filename.ifBlank { asset.id })
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // If the system service is not available, the request is dropped without any message.
        context.getSystemService(DownloadManager::class.java)?.enqueue(request)
    }
}

/**
 * Lets composables get SessionManager from the application's singleton component without going
 * through a view model.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ListingDetailEntryPoint {
    fun sessionManager(): SessionManager
}

/**
 * listingId is passed to the initial load and to the retry action, and all view model access goes
 * through the default Hilt view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListingDetailScreen(
    listingId: String,
    navController: NavController,
    viewModel: ListingDetailViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Looked up once and remembered, so recomposition does not repeat the entry point lookup.
    val sessionManager = remember { EntryPointAccessors.fromApplication(context, ListingDetailEntryPoint::class.java).sessionManager() }
    val state = viewModel.state.collectAsState()
    val currentUserId = viewModel.currentUserId.collectAsState()
    val isSaved = viewModel.isSaved.collectAsState()
    val isReported = viewModel.isReported.collectAsState()
    // Page-local flags remembered for this composition: the audit section collapsed, the lightbox
    // closed at index 0, the report and bid forms closed, and no bid error.
    val auditExpanded = remember { mutableStateOf(false) }
    val lightboxIndex = remember { mutableIntStateOf(0) }
    val lightboxOpen = remember { mutableStateOf(false) }
    val reportOpen = remember { mutableStateOf(false) }
    val bidErrorMessage = remember { mutableStateOf<String?>(null) }
    val bidOpen = remember { mutableStateOf(false) }
    // Keyed on listingId, so loading runs on first entry and again only when the id changes, not
    // on every recomposition.
    LaunchedEffect(listingId) { viewModel.load(listingId) }
    // A new body object is built on each recomposition, but it only holds references to the same
    // holders.
    val content = ListingDetailScreen6(
        viewModel, listingId, navController, scope, sessionManager, context, state, currentUserId, isSaved, isReported,
        auditExpanded, lightboxIndex, lightboxOpen, reportOpen, bidErrorMessage, bidOpen,
    )
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.market_listing_detail_title)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_checkout_back))
                    }
                },
            )
        },
        // The report and bid forms open at the foot of the page.
        bottomBar = {
            val detail = state.value.listing
            if (reportOpen.value) {
                // The report form takes the slot whenever it is open, so an open bid form stays
                // hidden until the report form closes.
                ReportDialog(onSubmit = { reason, details -> viewModel.report(reason, details) }, onDismiss = { reportOpen.value = false })
            } else if (bidOpen.value && detail?.auction != null) {
                // The bid form needs both the open flag and a loaded auction. If the detail
                // reloads without an auction, the form disappears even though bidOpen stays true.
                BidDialog(
                    auction = detail.auction,
                    currency = detail.listing.currency,
                    error = bidErrorMessage.value,
                    onError = { bidErrorMessage.value = it },
                    onSubmit = { amount, ceiling -> viewModel.placeBid(amount, ceiling) },
                    onDismiss = { bidOpen.value = false },
                )
            }
        },
    ) { padding -> content.invoke(padding) }
    // The lightbox also needs at least one photo, so an open flag with no photos shows nothing.
    if (lightboxOpen.value && state.value.photos.isNotEmpty()) {
        // Read synchronously; with no address the photo URL is built from an empty string.
        val server = sessionManager.serverUrlNow().orEmpty()
        Dialog(onDismissRequest = { lightboxOpen.value = false }) {
            // The stored index is clamped to the current photo list, so index 5 with three photos
            // shows the third photo.
            AsyncImage(photoUrl(server, state.value.photos[lightboxIndex.intValue.coerceIn(state.value.photos.indices)].id), contentDescription = null)
        }
    }
}

/*
 * Lists the user's reviews on two tabs, received and sent, and lets the user answer a received
 * review that has no response yet. ReviewsViewModel keeps the tab, the loaded reviews, the load
 * status and a response-failure flag in one ReviewsUiState. showSent switches the tab and reloads,
 * load fetches that tab and drops replies a newer load has overtaken, and respond sends an answer
 * and swaps the updated review into the list. ReviewsScreen draws the tabs above a state-driven
 * body, and each ReviewRow keeps its own draft text.
 */
package org.telvara.market.ui.reviews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.telvara.android.api.MochiError
import org.telvara.android.api.toMochiError
import org.telvara.android.api.userMessage
import org.telvara.android.auth.SessionManager
import org.telvara.android.ui.components.EmptyState
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.model.Review
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.MarketPage
import org.telvara.market.ui.components.RatingStars
import javax.inject.Inject

/**
 * sent selects the tab, and false means received. responseFailed is one flag for the whole list,
 * not one per review.
 */
data class ReviewsUiState(
    val sent: Boolean = false,
    val isLoading: Boolean = true,
    val reviews: List<Review> = emptyList(),
    val error: MochiError? = null,
    val responseFailed: Boolean = false,
)

/** The reviews the user received as a seller (which they may answer once) or wrote as a buyer. */
@HiltViewModel
class ReviewsViewModel @Inject constructor(
    private val repo: MarketRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _state = MutableStateFlow(ReviewsUiState())
    /**
     * Each load takes the next number, and only the load holding the latest number may write its
     * result.
     */
    private var loadSeq = 0
    val state: StateFlow<ReviewsUiState> = _state.asStateFlow()

    /**
     * The first fetch is for the received tab, because sent starts false.
     */
    init {
        load()
    }

    /**
     * Emptying reviews before reloading keeps rows from the previous tab from showing under the
     * new one.
     */
    fun showSent(sent: Boolean) {
        _state.update { it.copy(sent = sent, reviews = emptyList()) }
        load()
    }

    fun load() {
        // The tab is read before the coroutine starts, so the fetch matches the tab at call time.
        // showSent sets the tab first and only then calls this.
        val tab = if (_state.value.sent) "sent" else "received"
        // The increment happens outside the coroutine, so the numbers follow the order of calls.
        // Example: the first load takes 1 and a tab switch before it returns takes 2. When reply 1
        // arrives, 1 != 2, so it is discarded.
        val seq = ++loadSeq
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val reviews = repo.reviews(tab)
                // A stale reply also leaves isLoading alone, because the newer load will clear it.
                if (seq != loadSeq) return@launch
                _state.update { it.copy(isLoading = false, reviews = reviews) }
            } catch (e: Exception) {
                // Failures of overtaken loads are dropped too, so a late error can't replace a
                // newer success.
                if (seq != loadSeq) return@launch
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }

    /**
     * A blank answer returns at once, and the screen's button is also disabled for blank text.
     */
    fun respond(review: Review, response: String) {
        if (response.isBlank()) return
        viewModelScope.launch {
            try {
                // The trimmed text is sent. The returned review replaces the one with the same id,
                // so its response shows and that row no longer offers the field.
                val updated = repo.respond(review.id, response.trim())
                // A success also clears any earlier failure flag.
                _state.update { s -> s.copy(responseFailed = false, reviews = s.reviews.map { if (it.id == updated.id) updated else it }) }
            } catch (e: Exception) {
                // On failure the list stays as it was and only the flag is raised.
                _state.update { it.copy(responseFailed = true) }
            }
        }
    }
}

@Composable
fun ReviewsScreen(navController: NavController, model: ReviewsViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    MarketPage(stringResource(R.string.market_reviews_title), navController) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Index 1 is the sent tab and 0 is received, which matches the order of the two Tab
            // calls below.
            TabRow(selectedTabIndex = if (state.sent) 1 else 0) {
                // Tapping a tab reloads even when it is already selected, because showSent always
                // empties the list and calls load.
                Tab(selected = !state.sent, onClick = { model.showSent(false) }, text = { Text(stringResource(R.string.market_reviews_tab_received)) })
                Tab(selected = state.sent, onClick = { model.showSent(true) }, text = { Text(stringResource(R.string.market_reviews_tab_sent)) })
            }
            when {
                // Spinner first, then error with retry, then an empty message worded for the
                // current tab, then the list.
                state.isLoading -> LoadingState()
                state.error != null -> ErrorState(state.error!!.userMessage(), onRetry = model::load)
                state.reviews.isEmpty() -> EmptyState(
                    Icons.Default.Star,
                    stringResource(if (state.sent) R.string.market_reviews_empty_sent_title else R.string.market_reviews_empty_received_title),
                    stringResource(if (state.sent) R.string.market_reviews_empty_sent_subtitle else R.string.market_reviews_empty_received_subtitle),
                )
                else -> LazyColumn {
                    // canRespond holds only on the received tab and only for reviews whose
                    // response is still blank.
                    items(state.reviews, key = { it.id }) { review ->
                        ReviewRow(review, canRespond = !state.sent && review.response.isBlank(), failed = state.responseFailed, onRespond = { model.respond(review, it) })
                        HorizontalDivider(thickness = 0.5.dp)
                    }
                }
            }
        }
    }
}

@Composable
private fun ReviewRow(review: Review, canRespond: Boolean, failed: Boolean, onRespond: (String) -> Unit) {
    // The draft is remembered per review id, so it survives recomposition and stays with its
    // review when rows move. It isn't cleared after a submit, but the field goes away once the
    // updated review has a response.
    var response by remember(review.id) { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(review.listingTitle, style = MaterialTheme.typography.titleSmall)
        RatingStars(review.rating.toFloat(), showCount = false)
        // When reviewerName is blank, sellerName is shown before the colon in its place.
        Text("${review.reviewerName.ifBlank { review.sellerName }}: ${review.text}")
        if (review.response.isNotBlank()) Text(stringResource(R.string.market_listing_detail_seller_response, review.response))
        if (canRespond) {
            OutlinedTextField(
                response,
                { response = it },
                label = { Text(stringResource(R.string.market_reviews_response_label)) },
                placeholder = { Text(stringResource(R.string.market_reviews_response_placeholder)) },
                modifier = Modifier.fillMaxWidth(),
            )
            // The same flag is read by every row that still offers a response field, so the
            // message shows under each of them.
            if (failed) Text(stringResource(R.string.market_reviews_response_failed), color = MaterialTheme.colorScheme.error)
            // The button stays disabled while the draft is blank.
            TextButton(onClick = { onRespond(response) }, enabled = response.isNotBlank()) { Text(stringResource(R.string.market_reviews_response_submit)) }
        }
    }
}

package org.telvara.market.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.SavedStateHandle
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
import org.telvara.android.i18n.LocalFormat
import org.telvara.android.ui.components.ErrorState
import org.telvara.android.ui.components.LoadingState
import org.telvara.market.R
import org.telvara.market.lib.ratingStars
import org.telvara.market.model.Profile
import org.telvara.market.model.Review
import org.telvara.market.repository.MarketRepository
import org.telvara.market.ui.components.MarketPage
import org.telvara.market.ui.components.RatingStars
import javax.inject.Inject

data class PublicProfileUiState(
    val isLoading: Boolean = true,
    val profile: Profile? = null,
    val reviews: List<Review> = emptyList(),
    val error: MochiError? = null,
)

@HiltViewModel
class PublicProfileViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repo: MarketRepository,
    sessionManager: SessionManager,
) : ViewModel() {
    private val userId = savedStateHandle.get<String>("userId").orEmpty()
    val serverUrl: String = sessionManager.serverUrlNow().orEmpty()

    private val _state = MutableStateFlow(PublicProfileUiState())
    val state: StateFlow<PublicProfileUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val profile = repo.profile(userId)
                _state.update { it.copy(isLoading = false, profile = profile, reviews = repo.userReviews(userId)) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.toMochiError()) }
            }
        }
    }
}

@Composable
fun PublicProfileScreen(navController: NavController, model: PublicProfileViewModel = hiltViewModel()) {
    val state by model.state.collectAsState()
    val profile = state.profile
    MarketPage(profile?.name.orEmpty(), navController) { padding ->
        when {
            state.isLoading -> LoadingState()
            profile == null -> ErrorState(state.error?.userMessage() ?: stringResource(R.string.market_profile_load_failed), onRetry = model::load)
            else -> Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(profile.name, style = MaterialTheme.typography.headlineSmall)
                if (profile.verified) Text(stringResource(R.string.market_profile_verified), color = MaterialTheme.colorScheme.primary)
                if (profile.since > 0) Text(stringResource(R.string.market_profile_member_since, LocalFormat.current.formatDate(profile.since)))
                Text(stringResource(R.string.market_profile_sales_count, profile.sales))
                if (profile.biography.isNotBlank()) {
                    Text(stringResource(R.string.market_profile_biography), style = MaterialTheme.typography.titleMedium)
                    Text(profile.biography)
                }
                Text(stringResource(R.string.market_profile_rating_breakdown), style = MaterialTheme.typography.titleMedium)
                RatingStars(ratingStars(profile.rating), reviewCount = profile.reviews)
                (5 downTo 1).forEach { stars ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(stringResource(R.string.market_profile_stars_value, stars))
                        Text((profile.breakdown[stars.toString()] ?: 0).toString())
                    }
                }
                Text(stringResource(R.string.market_profile_reviews_section), style = MaterialTheme.typography.titleMedium)
                if (state.reviews.isEmpty()) Text(stringResource(R.string.market_profile_no_reviews))
                state.reviews.forEach { review ->
                    Column {
                        RatingStars(review.rating.toFloat(), showCount = false)
                        Text("${review.reviewerName}: ${review.text}")
                        if (review.response.isNotBlank()) Text(stringResource(R.string.market_listing_detail_seller_response, review.response))
                    }
                }
            }
        }
    }
}

package org.telvara.market.ui.browse

import org.telvara.android.api.MochiError
import org.telvara.market.model.Category
import org.telvara.market.model.Listing

/** A search filter and the query parameter the server reads it from. */
enum class Filter(val param: String) {
    CATEGORY("category"),
    TYPE("type"),
    CONDITION("condition"),
    PRICING("pricing"),
    DELIVERY("delivery"),
    PRICE_MIN("min"),
    PRICE_MAX("max"),
    SORT("sort"),
}

data class HomeUiState(
    val query: String = "",
    val tag: String? = null,
    val filters: Map<Filter, String> = emptyMap(),
    val filterSheetOpen: Boolean = false,
    val sheetFilter: Filter? = null,
    val categories: List<Category> = emptyList(),
    val listings: List<Listing> = emptyList(),
    val page: Int = 1,
    val isLoading: Boolean = false,
    val hasMore: Boolean = false,
    val accountActive: Boolean = true,
    val activatingAccount: Boolean = false,
    val isSeller: Boolean = false,
    val error: MochiError? = null,
)

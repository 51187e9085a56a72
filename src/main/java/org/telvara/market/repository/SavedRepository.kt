package org.telvara.market.repository

import org.telvara.android.api.toMochiError
import org.telvara.market.api.MarketApi
import org.telvara.market.model.Listing
import javax.inject.Inject
import javax.inject.Singleton

/** The listings the user has saved. */
@Singleton
class SavedRepository @Inject constructor(
    private val api: MarketApi,
) {
    suspend fun saved(): List<Listing> = call { api.saved().listings }

    suspend fun save(id: Long) = call { api.save(id) }

    suspend fun unsave(id: Long) = call { api.unsave(id) }

    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw e.toMochiError()
    }
}

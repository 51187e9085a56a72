package org.telvara.market.lib

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import javax.inject.Inject

/**
 * Preferences store for reported entries, kept across app restarts.
 */

internal val Context.reportedDataStore: DataStore<Preferences> by preferencesDataStore(name = "market_reported")

/** The listings this user has reported, so the report action shows as done. */
class ReportedStore @Inject constructor(@ApplicationContext private val context: Context) {
    fun isReported(listingId: Long): Flow<Boolean> = context.reportedDataStore.data.map { it[key(listingId)] == true }

    suspend fun markReported(listingId: Long) {
        context.reportedDataStore.edit { it[key(listingId)] = true }
    }

    private fun key(listingId: Long) = booleanPreferencesKey("reported_$listingId")
}

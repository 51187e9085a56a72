package org.telvara.market.lib

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Preferences store for reported entries, kept across app restarts.
 */

internal val Context.reportedDataStore: DataStore<Preferences> by preferencesDataStore(name = "market_reported")

package org.telvara.android.account

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.first

private val Context.accountStore: DataStore<Preferences> by preferencesDataStore(name = "accounts")

/**
 * The accounts signed in on this device, kept apart from the session so that signing out leaves
 * them for the account choice. At most one is active: the one whose session the SessionManager holds.
 */
class MochiAccount(private val context: Context) {
    data class Snapshot(
        val identity: String,
        val server: String,
        val name: String,
        val session: String? = null,
    )

    private val gson = Gson()

    suspend fun all(): List<Snapshot> {
        val json = context.accountStore.data.first()[KEY_ACCOUNTS] ?: return emptyList()
        return gson.fromJson(json, object : TypeToken<List<Snapshot>>() {}.type)
    }

    /** Adds or replaces the account of this identity on this server. */
    suspend fun remember(account: Snapshot) = save(all().filterNot { it.same(account.identity, account.server) } + account)

    /** Keeps the account but drops its session. */
    suspend fun signedOut(identity: String, server: String) =
        save(all().map { if (it.same(identity, server)) it.copy(session = null) else it })

    suspend fun forget(identity: String, server: String) = save(all().filterNot { it.same(identity, server) })

    private fun Snapshot.same(identity: String, server: String) = this.identity == identity && this.server == server

    private suspend fun save(accounts: List<Snapshot>) {
        context.accountStore.edit { it[KEY_ACCOUNTS] = gson.toJson(accounts) }
    }

    private companion object {
        val KEY_ACCOUNTS = stringPreferencesKey("accounts")
    }
}

/*
 * Holds the user's preference map and a Format built from it as two state flows that change
 * together. load, set and reset each make one server call through update. If the call fails,
 * update rethrows it as the app's error type and leaves both flows as they were. On success, the
 * returned map becomes values and a new Format is built from it.
 */
package org.telvara.android.i18n

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.AuthRepository
import org.telvara.android.auth.SessionManager
import javax.inject.Inject
import javax.inject.Singleton

/** The user's display preferences (key/value, kept on the server) and the [Format] they give. */
@Singleton
class PreferencesManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionManager: SessionManager,
    private val api: PreferencesApi,
    private val authRepository: AuthRepository,
) {
    private val _values = MutableStateFlow<Map<String, String>>(emptyMap())
    val values: StateFlow<Map<String, String>> = _values.asStateFlow()

    /**
     * Until a load succeeds, the Format is built from the context alone.
     */
    private val _format = MutableStateFlow(Format(context))
    val format: StateFlow<Format> = _format.asStateFlow()

    suspend fun load() = update { api.preferences().data }

    suspend fun set(key: String, value: String) = update { api.setPreference(PreferenceRequest(key, value)).data }

    suspend fun reset() = update { api.reset().data }

    private suspend fun update(call: suspend () -> Map<String, String>) {
        val values = try {
            call()
        } catch (e: Exception) {
            throw e.toMochiError()
        }
        // The map is replaced outright, not merged, so a key missing from the reply is gone
        // afterwards.
        _values.value = values
        _format.value = Format(context, FormatPreferences.from(values))
    }
}

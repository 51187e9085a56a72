package org.telvara.android.i18n

import android.content.Context
import android.content.res.Configuration
import dagger.hilt.android.qualifiers.ApplicationContext
import org.telvara.android.api.toMochiError
import org.telvara.android.auth.SessionManager
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/** The user's language: kept on the server, applied on the device by [wrap] when the activity starts. */
@Singleton
class LanguageRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionManager: SessionManager,
    private val api: PreferencesApi,
) {
    /** The language the device shows, or null for the system's. */
    fun current(): String? = stored(context)

    /** Takes the server's language; true when it differs from the one shown, so the activity must be recreated. */
    suspend fun load(): Boolean = try {
        apply(api.language().data.language)
    } catch (e: Exception) {
        throw e.toMochiError()
    }

    /** Sets the language on the server; true when the activity must be recreated. */
    suspend fun set(language: String): Boolean = try {
        apply(api.setLanguage(LanguageRequest(language)).data.language)
    } catch (e: Exception) {
        throw e.toMochiError()
    }

    private fun apply(language: String): Boolean {
        val tag = language.takeUnless { it.isBlank() || it == "auto" }
        if (tag == current()) return false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, tag).apply()
        return true
    }

    companion object {
        private const val PREFS = "language"
        private const val KEY = "language"

        private fun stored(context: Context): String? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)

        /** The activity's base context in the user's language (for attachBaseContext). */
        fun wrap(base: Context): Context {
            val tag = stored(base) ?: return base
            val config = Configuration(base.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) }
            return base.createConfigurationContext(config)
        }
    }
}

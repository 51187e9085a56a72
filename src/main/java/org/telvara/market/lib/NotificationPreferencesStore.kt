package org.telvara.market.lib

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import javax.inject.Inject
import javax.inject.Singleton

/** Which market notification topics the user wants, kept on the device; every topic is on until turned off. */
@Singleton
class NotificationPreferencesStore @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("market_notifications", Context.MODE_PRIVATE)
    private val _disabled = MutableStateFlow(prefs.getStringSet(KEY, emptySet()).orEmpty())

    /** The topics turned off. */
    val disabled: StateFlow<Set<String>> = _disabled.asStateFlow()

    fun isEnabled(topic: String): Boolean = topic !in _disabled.value

    fun setEnabled(topic: String, enabled: Boolean) {
        _disabled.value = if (enabled) _disabled.value - topic else _disabled.value + topic
        prefs.edit().putStringSet(KEY, _disabled.value).apply()
    }

    private companion object {
        const val KEY = "disabled"
    }
}

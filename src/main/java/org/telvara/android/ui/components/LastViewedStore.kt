package org.telvara.android.ui.components

import android.content.Context

/** Remembers, per key (a feature, or a feature's sub-key), the last thing the user opened or chose. */
object LastViewedStore {
    private fun prefs(context: Context) = context.getSharedPreferences("last_viewed", Context.MODE_PRIVATE)

    fun get(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun set(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    /** Forgets every key: what one account opened is not reopened for the next. */
    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }
}

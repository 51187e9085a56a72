/*
 * Keeps up to 20 listing ids in shared preferences as one comma-joined string.
 */
package org.telvara.market.lib

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The listings viewed last, newest first, kept across app restarts. */
class RecentlyViewedStore @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("market_recent", Context.MODE_PRIVATE)

    /**
     * An unset key gives "", which splits into one blank piece that toLongOrNull drops, so the
     * result is an empty list.
     */
    fun ids(): List<Long> = prefs.getString(KEY, "").orEmpty().split(',').mapNotNull { it.toLongOrNull() }

    fun add(listingId: Long) {
        // Moves listingId to the front without a duplicate; for example, [3, 7] plus 7 gives [7,
        // 3].
        val ids = (listOf(listingId) + ids().filter { it != listingId }).take(MAX)
        prefs.edit().putString(KEY, ids.joinToString(",")).apply()
    }

    private companion object {
        const val KEY = "ids"
        const val MAX = 20
    }
}

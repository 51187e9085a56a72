/*
 * Tests Format's relative times, timestamps and number formatting under Robolectric with the
 * default resources. All times are Unix seconds counted back from the clock at the moment of the
 * call.
 */
package org.telvara.android.i18n

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormatTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so each use reads the clock anew and each expectation is measured from the moment
     * it is built.
     */
    private val now get() = System.currentTimeMillis() / 1000
    private val day = 86_400L

    @Test
    fun relativeTimeTakesTheLargestWholeUnit() {
        val format = Format(context)
        assertEquals("just now", formatRelativeTime(format, now - 30))
        // Ten extra seconds put the gap just past five minutes, so rounding down to whole minutes
        // still gives 5.
        assertEquals("5 min ago", formatRelativeTime(format, now - 5 * 60 - 10))
        assertEquals("3 h ago", formatRelativeTime(format, now - 3 * 3600 - 10))
        assertEquals("2 d ago", formatRelativeTime(format, now - 2 * day - 10))
        // 15 days is 2 whole weeks with a day over (15 / 7 = 2), so weeks are the unit.
        assertEquals("2 wk ago", formatRelativeTime(format, now - 15 * day))
        // By the same rounding down, 65 days gives 2 whole months and 400 days gives 1 whole year.
        assertEquals("2 mo ago", formatRelativeTime(format, now - 65 * day))
        assertEquals("1 yr ago", formatRelativeTime(format, now - 400 * day))
        assertEquals("5m", format.formatRelativeTime(now - 5 * 60 - 10, short = true))
        // A time ahead (a cancellation date) shows as its date.
        val ahead = now + 10 * day
        assertEquals(format.formatDate(ahead), formatRelativeTime(format, ahead))
    }

    @Test
    fun timestampFollowsThePreferences() {
        val preferences = FormatPreferences.from(
            mapOf("date_format" to "yyyy-MM-dd", "time_format" to "24h", "timezone" to "UTC", "week_start" to "sunday"),
        )
        // Sunday maps to 0, while an empty map gives the default of 1.
        assertEquals(0, preferences.weekStartsOn)
        assertEquals(1, FormatPreferences.from(emptyMap()).weekStartsOn)
        // With a yyyy-MM-dd pattern, a 24-hour clock and UTC, date and time come out as one string
        // with the date first.
        assertEquals("2024-03-05 14:07", formatTimestamp(Format(context, preferences), 1_709_647_620))
        val relative = Format(context, preferences.copy(timestampDisplay = "relative"))
        // Relative display overrides the patterns, so a timestamp of now gives just now.
        assertEquals("just now", formatTimestamp(relative, now))
        assertEquals("1,234", Format(context).formatNumber(1234))
    }
}

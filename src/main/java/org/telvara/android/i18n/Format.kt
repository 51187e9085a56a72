/*
 * Formats dates, times, counts and ages using the user's preferences and the device locale.
 * FormatPreferences.from turns the server's string map into preferences, falling back to defaults
 * for missing or unknown values. Format applies them with the first configured locale and, unless
 * the timezone is "auto", that zone. The top-level helpers choose between relative and absolute
 * display; LocalFormat provides the Format to composables.
 */
package org.telvara.android.i18n

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import org.telvara.android.R
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** The user's display preferences that formatting follows (server keys in [from]). */
data class FormatPreferences(
    val dateFormat: String = "auto",
    val timeFormat: String = "auto",
    val timezone: String = "auto",
    val weekStartsOn: Int = 1,
    val timestampDisplay: String = "absolute",
) {
    companion object {
        /**
         * A day's index is its number counting from Sunday as 0, so "monday" gives 1.
         */
        private val WEEK_DAYS = listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")

        /**
         * A missing or unknown week_start falls back to 1, Monday; "saturday" gives 6.
         */
        fun from(values: Map<String, String>) = FormatPreferences(
            dateFormat = values["date_format"] ?: "auto",
            timeFormat = values["time_format"] ?: "auto",
            timezone = values["timezone"] ?: "auto",
            weekStartsOn = WEEK_DAYS.indexOf(values["week_start"]).takeIf { it >= 0 } ?: 1,
            timestampDisplay = values["timestamp_display"] ?: "absolute",
        )
    }
}

/** Dates, times and numbers as the user's preferences and locale ask. Times are epoch seconds. */
class Format(private val context: Context, val preferences: FormatPreferences = FormatPreferences()) {
    /**
     * Read on each call, so a locale change after construction is picked up.
     */
    private val locale get() = context.resources.configuration.locales[0]

    /**
     * Sets the zone on the formatter passed in and returns it. TimeZone.getTimeZone gives GMT for
     * an ID it doesn't know.
     */
    private fun zoned(format: DateFormat) = format.apply {
        if (preferences.timezone != "auto") timeZone = TimeZone.getTimeZone(preferences.timezone)
    }

    /**
     * A dateFormat other than "auto" is taken as a SimpleDateFormat pattern, so a malformed
     * pattern throws IllegalArgumentException. Seconds are turned into milliseconds for Date.
     */
    fun formatDate(seconds: Long): String = zoned(
        if (preferences.dateFormat == "auto") {
            DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
        } else {
            SimpleDateFormat(preferences.dateFormat, locale)
        },
    ).format(Date(seconds * 1000))

    /**
     * Any value other than "24h" or "12h" uses the locale's short time style.
     */
    fun formatTime(seconds: Long): String = zoned(
        when (preferences.timeFormat) {
            "24h" -> SimpleDateFormat("HH:mm", locale)
            "12h" -> SimpleDateFormat("h:mm a", locale)
            else -> DateFormat.getTimeInstance(DateFormat.SHORT, locale)
        },
    ).format(Date(seconds * 1000))

    fun formatNumber(n: Int): String = NumberFormat.getIntegerInstance(locale).format(n)

    /** "5 min ago" (or "5m" when [short]); a time more than a minute ahead shows as its date. */
    fun formatRelativeTime(seconds: Long, short: Boolean = false): String {
        // Positive for past times; the current time is brought to epoch seconds to match the
        // argument.
        val ago = System.currentTimeMillis() / 1000 - seconds
        // More than a minute ahead shows as a date, and anything from a minute ahead to a minute
        // ago reads as just now.
        if (ago < -60) return formatDate(seconds)
        if (ago < 60) return context.getString(R.string.format_time_just_now)
        // Picks the first unit the age is under and rounds down. For example, 7,500 s is under a
        // day, so it shows 7,500 / 3,600 = 2 hours.
        val (n, long, brief) = when {
            ago < HOUR -> Triple(ago / 60, R.string.format_time_minutes_ago, R.string.format_time_minutes_short)
            ago < DAY -> Triple(ago / HOUR, R.string.format_time_hours_ago, R.string.format_time_hours_short)
            ago < WEEK -> Triple(ago / DAY, R.string.format_time_days_ago, R.string.format_time_days_short)
            ago < MONTH -> Triple(ago / WEEK, R.string.format_time_weeks_ago, R.string.format_time_weeks_short)
            // Months count as 30 days and years as 365, so 45 days reads as 1 month and 400 days
            // as 1 year.
            ago < YEAR -> Triple(ago / MONTH, R.string.format_time_months_ago, R.string.format_time_months_short)
            else -> Triple(ago / YEAR, R.string.format_time_years_ago, R.string.format_time_years_short)
        }
        // The count goes to the string resource as an Int format argument.
        return context.getString(if (short) brief else long, n.toInt())
    }

    private companion object {
        const val HOUR = 3600L
        const val DAY = 24 * HOUR
        const val WEEK = 7 * DAY
        const val MONTH = 30 * DAY
        const val YEAR = 365 * DAY
    }
}

/** The app's [Format]; the app's root provides it from [PreferencesManager.format]. */
val LocalFormat = staticCompositionLocalOf<Format> { error("No Format provided") }

/** A timestamp as the user chose to see them: relative ("5 min ago") or date and time. */
fun formatTimestamp(format: Format, seconds: Long): String =
    if (format.preferences.timestampDisplay == "relative") {
        // Any timestampDisplay other than "relative" shows the date and time joined by a space.
        format.formatRelativeTime(seconds)
    } else {
        "${format.formatDate(seconds)} ${format.formatTime(seconds)}"
    }

/**
 * Always gives the long form, never the short one.
 */
fun formatRelativeTime(format: Format, t: Long): String = format.formatRelativeTime(t)

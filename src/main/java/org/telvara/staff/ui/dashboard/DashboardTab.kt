package org.telvara.staff.ui.dashboard

/** Known dashboard tab keys. */
object DashboardTab {
    const val ORDERS = "orders"
    const val SIGNUPS = "signups"
    const val LISTINGS = "listings"
    const val MODERATION = "moderation"
    const val AUDIT = "audit"

    /** Normalise an unknown or null value to a known tab, falling back to [ORDERS]. */
    fun normalise(raw: String?): String = when (raw) {
        null -> ORDERS
        // Exact, case-sensitive match: a new key must be listed here or it becomes ORDERS.
        ORDERS, SIGNUPS, LISTINGS, MODERATION, AUDIT -> raw
        else -> ORDERS
    }
}

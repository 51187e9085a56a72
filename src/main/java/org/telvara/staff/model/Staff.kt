package org.telvara.staff.model

/** The market's figures on the staff dashboard; money in minor units. */
data class Kpis(
    val revenue: Long = 0,
    val orders: Int = 0,
    val buyers: Int = 0,
    val sellers: Int = 0,
    val activeListings: Int = 0,
    val openDisputes: Int = 0,
    val pendingModeration: Int = 0,
)

/** One row of a dashboard tab: what it is, who, its state and when. */
data class DashboardRow(val id: String, val title: String, val detail: String, val status: String, val created: Long)

data class Account(val id: String, val name: String, val status: String, val seller: Boolean, val sales: Int)

data class StaffListing(val id: Long, val title: String, val seller: String, val sellerName: String, val status: String, val moderation: String)

data class Appeal(val id: String, val listing: Long, val title: String, val reason: String, val status: String)

data class Report(
    val id: String,
    val type: String,
    val target: String,
    val targetName: String,
    val reason: String,
    val details: String,
    val reporterName: String,
    val status: String,
)

data class Dispute(
    val id: String,
    val order: String,
    val title: String,
    val reason: String,
    val total: Long,
    val currency: String,
    val refunded: Long,
    val status: String,
)

data class Review(
    val id: String,
    val reviewerName: String,
    val subjectName: String,
    val rating: Int,
    val text: String,
    val status: String,
)

data class ModerationEntry(val id: String, val listing: String, val title: String, val action: String, val actorName: String, val created: Long)

data class Category(
    val id: Long = 0,
    val name: String = "",
    val slug: String = "",
    val parent: Long = 0,
    val position: Int = 0,
    val physical: Boolean = true,
    val digital: Boolean = true,
    val active: Boolean = true,
)

data class TeamMember(val id: String, val name: String, val role: String)

data class DirectorySearchResult(val id: String, val name: String)

/**
 * Market settings: the platform fee (percent), payout hold and review window (days), auto-approval,
 * and the payment provider's keys.
 */
data class StaffConfig(
    val fee: Double = 0.0,
    val hold: Int = 0,
    val reviewWindow: Int = 0,
    val autoApprove: Boolean = false,
    val stripePublishable: String = "",
    val stripeSecret: String = "",
    val stripeOauthClient: String = "",
)

data class AuditEvent(val action: String, val actorName: String, val created: Long)

/** A change another staff member made, as the live socket tells it: what kind of object, and which. */
data class StaffEvent(val kind: String, val id: String)

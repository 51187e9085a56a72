/*
 * Plain data for a user, an account label, and a named entity with its subscriber count.
 */
package org.telvara.android.model

data class User(
    val id: Long = 0,
    val name: String = "",
    val fingerprint: String? = null,
)

data class Account(val label: String = "")

data class EntitySummary(
    val id: String,
    val name: String,
    val subscribers: Int = 0,
)

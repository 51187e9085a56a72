package org.telvara.people.model

/** A person found by a search, by identity. */
data class User(val id: String, val name: String)

/** A friend, or the other side of an invitation. */
data class Friend(val id: String, val name: String)

data class Group(val id: String, val name: String, val description: String = "", val members: Int = 0)

/** A member of a group: a user or another group ([type] "user" or "group"). */
data class GroupMember(val id: String, val name: String, val type: String)

/**
 * What the server tells of a person: [relation] is "self", "friend", "invited" (I invited them),
 * "invited_by" (they invited me, [inviteId] names the invitation) or "none".
 */
data class PersonInformation(
    val id: String,
    val name: String,
    val fingerprint: String? = null,
    val privacy: String = "public",
    val relation: String = "none",
    val inviteId: String? = null,
)

/** My own profile; [accent] is a `#rrggbb` colour or empty. */
data class Profile(
    val id: String,
    val name: String,
    val accent: String = "",
    val privacy: String = "public",
    val directory: Boolean = false,
)

package org.telvara.wikis.model

/** A wiki as the list and its screens show it; [home] is the slug of its home page. */
data class WikiInfo(
    val id: String = "",
    val name: String = "",
    val fingerprint: String? = null,
    val home: String = "home",
    val source: String? = null,
    val privacy: String = "public",
)

/** What the signed-in user may do in a wiki. */
data class WikiPermissions(
    val view: Boolean = true,
    val edit: Boolean = false,
    val delete: Boolean = false,
    val manage: Boolean = false,
)

data class WikiSettings(
    val name: String = "",
    val home: String = "",
    val source: String = "",
)

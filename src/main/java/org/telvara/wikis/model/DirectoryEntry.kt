package org.telvara.wikis.model

/** A wiki found in the directory. */
data class DirectoryEntry(val id: String = "", val name: String = "", val fingerprint: String? = null)

/** A wiki the server suggests, with a line about it. */
data class Recommendation(val id: String = "", val name: String = "", val blurb: String = "")

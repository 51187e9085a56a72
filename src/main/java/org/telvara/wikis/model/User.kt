/*
 * Identifies a user by id and name, which default to empty, while fingerprint and
 * relationshipStatus are nullable and default to null.
 */
package org.telvara.wikis.model

data class User(val id: String = "", val name: String = "", val fingerprint: String? = null, val relationshipStatus: String? = null)

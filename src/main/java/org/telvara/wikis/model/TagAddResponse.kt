/*
 * Holds two separate flags, ok and added, and both are false by default.
 */
package org.telvara.wikis.model

data class TagAddResponse(val ok: Boolean = false, val added: Boolean = false)

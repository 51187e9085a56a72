/*
 * Pairs an ok flag with a message, which default to false and empty.
 */
package org.telvara.wikis.model

data class SubscribeResponse(val ok: Boolean = false, val message: String = "")

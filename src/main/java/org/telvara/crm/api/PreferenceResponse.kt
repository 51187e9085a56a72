/*
 * Wraps a single preference string, which defaults to the empty string.
 */
package org.telvara.crm.api

data class PreferenceResponse(
    val preference: String = ""
)

/*
 * Carries a single ok flag that stays false unless it is set to true.
 */
package org.telvara.wikis.model

data class SettingsSetResponse(val ok: Boolean = false)

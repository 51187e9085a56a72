/*
 * Wraps a list of access rules, empty when none are supplied.
 */
package org.telvara.crm.api

import org.telvara.android.model.AccessRule

data class AccessResponse(
    val rules: List<AccessRule> = emptyList(),
)

/*
 * Wraps a list of AccessRule values, which defaults to an empty list when omitted.
 */
package org.telvara.projects.api

import org.telvara.android.model.AccessRule

data class AccessResponse(val rules: List<AccessRule> = emptyList())

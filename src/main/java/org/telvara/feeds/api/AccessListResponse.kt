/*
 * Holds a list of AccessRule values, defaulting to an empty list.
 */
package org.telvara.feeds.api

import org.telvara.android.model.AccessRule

data class AccessListResponse(
    val rules: List<AccessRule> = emptyList(),
)

/*
 * Holds a forum with its access rules, both defaulting to empty values.
 */
package org.telvara.forums.api

import org.telvara.android.model.AccessRule
import org.telvara.forums.model.Forum

data class AccessResponse(
    val forum: Forum = Forum(),
    val rules: List<AccessRule> = emptyList()
)

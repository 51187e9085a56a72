/*
 * Wraps a list of Member results, defaulting to empty so it can be built without arguments.
 */
package org.telvara.feeds.api

import org.telvara.feeds.model.Member

data class MemberSearchResponse(
    val members: List<Member> = emptyList(),
)

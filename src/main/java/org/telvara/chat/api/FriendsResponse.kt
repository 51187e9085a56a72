/*
 * Holds the friends a friends reply carries, empty by default.
 */
package org.telvara.chat.api

import org.telvara.chat.model.Friend

data class FriendsResponse(
    val friends: List<Friend> = emptyList(),
)

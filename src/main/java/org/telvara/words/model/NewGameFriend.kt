/*
 * A friend as the friends endpoint lists it, by id and name.
 */
package org.telvara.words.model

data class NewGameFriend(
    val id: String = "",
    val name: String = "",
)

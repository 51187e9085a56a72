/*
 * Holds a list of User results, empty by default, in the same shape as UsersSearchResponse.
 */
package org.telvara.wikis.model

data class UserSearchResponse(val results: List<User> = emptyList())

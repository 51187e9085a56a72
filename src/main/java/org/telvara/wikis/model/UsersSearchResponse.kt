/*
 * Has the same single results list of User as UserSearchResponse, also empty by default.
 */
package org.telvara.wikis.model

data class UsersSearchResponse(val results: List<User> = emptyList())

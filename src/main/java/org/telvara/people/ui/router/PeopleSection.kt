/*
 * Fixed string names for the four sections of the people feature.
 */
package org.telvara.people.ui.router

object PeopleSection {
  const val FRIENDS = "friends"
  const val GROUPS = "groups"
  const val PROFILE = "profile"
  const val INVITATIONS = "invitations"
}

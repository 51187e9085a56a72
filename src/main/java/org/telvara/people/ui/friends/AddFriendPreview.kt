/*
 * Holds the preview state of one target user, which starts out loading, with no information and no
 * error.
 */
package org.telvara.people.ui.friends

import org.telvara.android.api.MochiError
import org.telvara.people.model.PersonInformation
import org.telvara.people.model.User

internal data class AddFriendPreview(
  val targetUser: User,
  val information: PersonInformation? = null,
  val isLoading: Boolean = true,
  val error: MochiError? = null,
)

/*
 * Sealed events: message a friend by id and name, or show a toast.
 */
package org.telvara.people.ui.friends

internal sealed class FriendsEvent {
  data class MessageFriend(val friendId: String, val friendName: String) : FriendsEvent()
  data class Toast(val message: String) : FriendsEvent()
}

package org.telvara.people.ui.person

/** Computed relationship state between the current user and the person being viewed. */
sealed class FriendState {
    /** Viewing your own profile. */
    object Self : FriendState()

    /** You and the target are friends. */
    object Friend : FriendState()

    /** No relationship exists between you and the target. */
    object NotFriend : FriendState()

    /** You have sent an invite that has not yet been accepted. */
    object InvitedThem : FriendState()

    /**
     * The target has sent you an invite that awaits your response.
     * [inviteId] is the invite to accept or decline.
     */
    data class InvitedByThem(val inviteId: String) : FriendState()
}

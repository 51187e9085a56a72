/*
 * Wraps voteComment as a (commentId, value) callback object, forwarding both arguments unchanged.
 */
package org.telvara.forums.ui.post

internal class VoteCommentFunction(private val viewModel: PostViewModel) : Function2<String, String, Unit> {
    override fun invoke(commentId: String, value: String) {
        viewModel.voteComment(commentId, value)
    }
}

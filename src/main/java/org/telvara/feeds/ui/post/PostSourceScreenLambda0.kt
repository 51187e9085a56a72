/*
 * Stores every argument of the post source screen as fields. As a two-argument function of a
 * composer and an integer, it forwards them all unchanged to postSourceScreenContent.
 */
package org.telvara.feeds.ui.post

import androidx.compose.runtime.Composer
import org.telvara.android.ui.components.MentionSuggestion
import org.telvara.feeds.model.Permissions

// Re-invokes the screen content with the captured arguments on recomposition.
class PostSourceScreenLambda0(
    val model: PostDetailViewModel,
    val permissions: Permissions,
    val sourceUrl: String,
    val onQuery: (String) -> Unit,
    val mentions: kotlin.collections.List<MentionSuggestion>,
    val onDismiss: () -> Unit,
    val onSelect: (String) -> Unit,
    val onBack: () -> Unit,
    val isLoading: Boolean,
    val urlHost: String,
    val onOpen: () -> Unit,
    val onEditPost: (String, String) -> Unit,
    val mode: Int,
    val items: kotlin.collections.List<*>,
    val onAction: (String, String) -> Unit,
    val onRefresh: () -> Unit,
    val onShare: (String) -> Unit,
    val onDelete: () -> Unit,
    val onLoad: () -> Unit,
    val count: Int,
    val limit: Int,
) : kotlin.jvm.functions.Function2<Composer?, Int, kotlin.Unit> {
  override operator fun invoke(composer: Composer?, it: Int) {
    // Fields are passed in declaration order, followed by the composer and integer received here.
    // That order must match the callee's parameters. Several neighbours share a type, such as
    // onQuery and onSelect or count and limit, so a swap would still compile.
    postSourceScreenContent(model, permissions,
        sourceUrl, onQuery, mentions, onDismiss, onSelect, onBack, isLoading, urlHost, onOpen,
        onEditPost, mode, items, onAction, onRefresh, onShare, onDelete, onLoad, count, limit,
        composer, it)
  }
}

package org.telvara.wikis.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.telvara.android.ui.components.EntityAvatar

/**
 * Renders a wiki author's avatar through the shared [EntityAvatar].
 *
 * Requires [LocalWikiContext] to resolve the per-revision asset URL —
 * the composable reads the wiki base URL from the scope.
 *
 * @param revisionId Wiki revision id that owns the author identity.
 * @param authorFingerprint Author's fingerprint.
 * @param authorName Author's display name.
 * @param size Size scale (XS=20, SM=28, MD=32, LG=40, XL=48, XXL=80 dp).
 *   Defaults to [AvatarSize.XS].
 * @param modifier Optional modifier applied to the rendered avatar.
 */
@Composable
fun AuthorAvatar(
    revisionId: String,
    authorFingerprint: String,
    authorName: String,
    size: AvatarSize = AvatarSize.XS,
    modifier: Modifier = Modifier,
) {
    // Throws IllegalStateException when no wiki context is provided, rather than rendering without
    // a URL.
    val ctx = checkNotNull(LocalWikiContext.current) {
        "AuthorAvatar requires LocalWikiContext"
    }
    val baseUrl = ctx.baseURL
    // baseURL is joined without a separator, so it must end with a slash: base "w/" and revision
    // "r1" give "w/revision/r1/asset/avatar".
    val avatarUrl = "${baseUrl}revision/$revisionId/asset/avatar"
    val placeholderUrl = "${baseUrl}revision/$revisionId/asset/style"
    EntityAvatar(
        name = authorName,
        imageUrl = avatarUrl,
        photoVersion = authorFingerprint,
        size = size.px,
        modifier = modifier,
    )
}

package org.telvara.wikis.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Size scale for [AuthorAvatar] (XS=20, SM=28, MD=32, LG=40, XL=48, XXL=80 dp).
 *
 * @property px Avatar diameter in [Dp].
 */
enum class AvatarSize(val px: Dp) {
    /**
     * Declared in ascending size, so ordinal order matches diameter order.
     */
    XS(20.dp),
    SM(28.dp),
    MD(32.dp),
    LG(40.dp),
    XL(48.dp),
    XXL(80.dp),
}

package org.telvara.wikis.ui.components

import androidx.annotation.StringRes

/**
 * Snackbar payload for tag management, rendered by the host screen.
 *
 * @property messageRes String resource for the message body.
 * @property args Format args for [messageRes].
 */
data class TagManagerSnackbar(
    @param:StringRes val messageRes: Int,
    val args: List<Any?> = emptyList(),
)

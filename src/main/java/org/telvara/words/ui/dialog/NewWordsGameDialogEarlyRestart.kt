/*
 * Holds the ten argument values of a new-game dialog call. When it is invoked with a Composer and
 * a changed value, it passes them to restartNewWordsGameDialogEarly.
 */
package org.telvara.words.ui.dialog

import androidx.compose.runtime.Composer
import org.telvara.android.api.MochiError
import org.telvara.words.model.NewGameFriend

class NewWordsGameDialogEarlyRestart(
    val isCreating: Boolean,
    val onDismiss: () -> Unit,
    val friends: List<NewGameFriend>,
    val isLoading: Boolean,
    val error: MochiError?,
    val isEnabled: Boolean,
    val onConfirm: () -> Unit,
    val content: Function2<*, *, *>,
    val onCancel: () -> Unit,
    val flags: Int
) : (Composer, Int) -> Any? {
    /**
     * The arguments are positional, so this order must match the callee's parameter list. The
     * callee's result is returned as is.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return restartNewWordsGameDialogEarly(
            isCreating,
            onDismiss,
            friends,
            isLoading,
            error,
            isEnabled,
            onConfirm,
            content,
            onCancel,
            flags,
            composer,
            changed
        )
    }
}

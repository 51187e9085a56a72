/*
 * Supplies the action buttons for a game header row: a chat button on narrow layouts and an
 * overflow button whose dropdown holds the game menu. The class owns no state. Every toggle writes
 * into MutableState holders passed in by the caller, so the caller decides what opening chat or
 * the menu leads to. The dropdown's items come from GameMenuContent, which receives the same menu
 * flag and dialog flags so that picking an item can close the menu and raise a dialog.
 */
package org.telvara.go.ui.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import org.telvara.go.R
import org.telvara.go.model.Game

internal class GameHeaderActions(
    private val isWide: Boolean,
    private val showMobileChat: MutableState<Boolean>,
    private val menuOpen: MutableState<Boolean>,
    private val isActive: Boolean,
    private val canPass: Boolean,
    private val game: Game,
    private val viewModel: GoGameViewModel,
    private val errDrawOffer: String,
    private val errRematch: String,
    private val state: State<GoGameDetailUiState>,
    private val showPassDialog: MutableState<Boolean>,
    private val showResignDialog: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Wide layouts get no chat button here. On narrow ones a tap only sets showMobileChat to
        // true, and nothing in this class sets it back.
        if (!isWide) {
                        IconButton(
                            onClick = { showMobileChat.value = true },
                            content = { Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = stringResource(R.string.go_action_open_chat)) },
                        )
                    }

                    // The box anchors the dropdown menu to the overflow button
                    Box {
                        IconButton(onClick = { menuOpen.value = true }, content = { Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.go_action_more)) })
                        // Visibility follows menuOpen, so a tap outside clears it through
                        // onDismissRequest. The items are rebuilt on each composition from the
                        // current constructor values.
                        DropdownMenu(
                            expanded = menuOpen.value,
                            onDismissRequest = { menuOpen.value = false },
                            content = { GameMenuContent(isActive, canPass, game, viewModel, errDrawOffer, errRematch, state, menuOpen, showPassDialog, showResignDialog, showDeleteDialog).invoke(this) },
                        )
                    }
    }
}

/*
 * Builds the items of the game's overflow dropdown, switching between in-game and post-game
 * actions on isActive. Every item first sets menuOpen to false, so the dropdown closes before
 * anything else happens. It then either raises one of the caller's dialog flags, leaving
 * confirmation to whoever observes that flag, or calls the view model directly with an error
 * string resolved by the caller. The enabled flags read the live UI state, so an item is disabled
 * while its request is in flight.
 */
package org.telvara.go.ui.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import org.telvara.go.R
import org.telvara.go.model.Game

internal class GameMenuContent(
    private val isActive: Boolean,
    private val canPass: Boolean,
    private val game: Game,
    private val viewModel: GoGameViewModel,
    private val errDrawOffer: String,
    private val errRematch: String,
    private val state: State<GoGameDetailUiState>,
    private val menuOpen: MutableState<Boolean>,
    private val showPassDialog: MutableState<Boolean>,
    private val showResignDialog: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Active games offer pass, draw and resign. Finished games offer rematch and delete. The
        // two sets never appear together.
        if (isActive) {
                            // Pass appears only when the caller allows passing. It stays visible
                            // but disabled while isPassing is true, so a second tap cannot reopen
                            // the dialog during a pending pass.
                            if (canPass) {
                                DropdownMenuItem(
                                    text = { Text(stringResource(R.string.go_action_pass)) },
                                    onClick = {
                                        menuOpen.value = false
                                        showPassDialog.value = true
                                    },
                                    leadingIcon = { Icon(Icons.Filled.SkipNext, contentDescription = null) },
                                    enabled = !state.value.isPassing,
                                )
                            }
                            // No draw item while our own offer is still pending
                            if (game.drawOffer != state.value.myIdentity) {
                                // The draw item is hidden only when drawOffer equals this player's
                                // identity, so it still shows when the opponent has offered or no
                                // offer exists. It calls offerDraw at once with no confirmation
                                // dialog and is disabled while isDrawOffering is true.
                                DropdownMenuItem(
                                    text = { Text(stringResource(R.string.go_action_offer_draw)) },
                                    onClick = {
                                        menuOpen.value = false
                                        viewModel.offerDraw(errDrawOffer)
                                    },
                                    enabled = !state.value.isDrawOffering,
                                )
                            }
                            // Resign is always listed in an active game and has no enabled guard.
                            // It only sets showResignDialog, so the resignation itself happens
                            // wherever that flag is handled.
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.go_action_resign)) },
                                onClick = {
                                    menuOpen.value = false
                                    showResignDialog.value = true
                                },
                                leadingIcon = { Icon(Icons.Filled.Flag, contentDescription = null) },
                            )
                        } else {
                            // Rematch calls the view model directly with errRematch. It is
                            // disabled while isCreatingRematch is true, which stops a second tap
                            // from sending a duplicate request.
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.go_action_rematch)) },
                                onClick = {
                                    menuOpen.value = false
                                    viewModel.rematch(errRematch)
                                },
                                enabled = !state.value.isCreatingRematch,
                            )
                            // Like resign, delete goes through a dialog flag instead of acting at
                            // once, and it has no enabled guard.
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.go_action_delete)) },
                                onClick = {
                                    menuOpen.value = false
                                    showDeleteDialog.value = true
                                },
                                leadingIcon = { Icon(Icons.Filled.Delete, contentDescription = null) },
                            )
                        }
    }
}

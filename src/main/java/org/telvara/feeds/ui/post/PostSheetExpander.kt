/*
 * Expands the given bottom sheet; being suspending, it must be called from a coroutine scope.
 */
package org.telvara.feeds.ui.post

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
class PostSheetExpander(
    private val sheetState: SheetState,
) {
    suspend operator fun invoke() {
        sheetState.expand()
    }
}

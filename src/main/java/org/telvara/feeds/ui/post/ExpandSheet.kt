/*
 * Suspends while the given sheet state animates to its fully expanded value.
 */
package org.telvara.feeds.ui.post

import androidx.compose.material3.SheetState

internal suspend fun expandSheet(sheetState: SheetState) {
  sheetState.expand()
}

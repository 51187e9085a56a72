/*
 * Suspends while the given sheet state animates to its partially expanded value.
 */
package org.telvara.feeds.ui.post

import androidx.compose.material3.SheetState

internal suspend fun partialExpandSheet(sheetState: SheetState) {
  sheetState.partialExpand()
}

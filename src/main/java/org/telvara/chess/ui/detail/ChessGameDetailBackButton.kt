/*
 * Supplies a composable back button for a screen's top bar slot: invoking it draws an arrow icon
 * button that pops the navigation back stack when tapped.
 */
package org.telvara.chess.ui.detail

import androidx.compose.material3.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

// File-scope lambda class used to implement a function type
internal class ChessGameDetailBackButton(
  private val navController: NavController
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The Boolean that popBackStack returns is ignored, so a tap with nothing left to pop has no
    // further effect here.
    IconButton({ navController.popBackStack() }) {
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(org.telvara.android.R.string.common_back))
    }
  }
}

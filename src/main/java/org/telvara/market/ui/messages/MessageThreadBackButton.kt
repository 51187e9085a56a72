package org.telvara.market.ui.messages

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun MessageThreadBackButton(navController: NavController) {
    // If nothing can be popped, the click has no effect.
    IconButton(onClick = { navController.popBackStack() }) {
    }
}

/*
 * Shows a toolbar back arrow that pops the navigation back stack when tapped.
 */
package org.telvara.market.ui.messages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import org.telvara.market.R

@Composable
internal fun MessageThreadBackButton(navController: NavController) {
    // The Boolean returned by popBackStack is ignored, so a tap with nothing left to pop does
    // nothing.
    IconButton(onClick = { navController.popBackStack() }) {
        // The auto-mirrored icon flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.market_checkout_back))
    }
}

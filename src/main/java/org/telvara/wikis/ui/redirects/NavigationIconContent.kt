/*
 * Draws a back-arrow icon button that pops the navigation back stack by one entry when clicked.
 */
package org.telvara.wikis.ui.redirects

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

internal class NavigationIconContent(private val navController: NavController) {
    @Composable
    operator fun invoke() {
        // Keyed on navController, so a different controller gets a fresh lambda rather than the
        // old one.
        val onClick: () -> Unit = remember(navController) { { navController.popBackStack() } }
        IconButton(onClick = onClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}

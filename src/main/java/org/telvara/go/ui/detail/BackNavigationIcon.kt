package org.telvara.go.ui.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

private class BackNavigationIcon(private val navController: NavController) {
                @Composable
                operator fun invoke() {
                    // popBackStack's result is ignored, so a tap on an empty back stack does
                    // nothing.
                    IconButton(onClick = { navController.popBackStack() }) {
                        // Gives screen readers a label for the icon.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            }

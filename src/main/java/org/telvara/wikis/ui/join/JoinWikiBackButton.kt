/*
 * Renders a back-arrow icon button as a composable function object that calls the supplied
 * callback whenever the button is clicked.
 */
package org.telvara.wikis.ui.join

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class JoinWikiBackButton(private val onBack: () -> Unit) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    val onBack = onBack
    IconButton(onClick = onBack) {
      // With a null contentDescription, the arrow icon supplies no spoken label of its own.
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
  }
}

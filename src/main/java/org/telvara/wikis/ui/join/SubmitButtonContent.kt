/*
 * Supplies the inner content of a submit button as a composable that takes a RowScope. It reads
 * the submitting flag from the shared UI state and shows either a small spinner, or a link icon
 * with a gap and a label.
 */
package org.telvara.wikis.ui.join

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.wikis.R

internal class SubmitButtonContent(private val uiState: State<JoinWikiUiState>) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    // Reading uiState.value during composition makes this content recompose when the state
    // changes, which swaps between the spinner and the label.
    if (uiState.value.isSubmitting) {
      CircularProgressIndicator(
        modifier = Modifier.size(18.dp),
        strokeWidth = 2.dp,
      )
    } else {
      Icon(imageVector = Icons.Default.Link, contentDescription = null)
      Spacer(modifier = Modifier.width(8.dp))
      Text(text = stringResource(R.string.wikis_join_submit))
    }
  }
}

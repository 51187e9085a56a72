package org.telvara.people.ui.groups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.telvara.people.R

@Composable
private fun RowScope.GroupCreateButtonLabel(isCreating: Boolean) {
  // While a create is running the text is replaced by a 16dp spinner, so the label cannot be read
  // or pressed again.
  if (isCreating) {
    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
  } else {
    Text(stringResource(R.string.people_groups_create))
  }
}

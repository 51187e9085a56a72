package org.telvara.people.ui.groups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.telvara.people.R

private class GroupsFabContent(private val viewModel: GroupsViewModel) {
  @Composable
  operator fun invoke() {
    // The FAB only tells the view model to open the create flow and keeps no state of its own.
    FloatingActionButton(onClick = { viewModel.openCreate() }) {
      Icon(Icons.Default.Add, contentDescription = stringResource(R.string.people_create_group))
    }
  }
}

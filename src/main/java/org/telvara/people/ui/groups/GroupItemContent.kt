package org.telvara.people.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.telvara.people.model.Group

private class GroupItemContent(
  private val items: List<Group>,
  private val onOpenGroup: (String) -> Unit,
) {
  @Composable
  operator fun invoke(p1: LazyItemScope, index: Int) {
    val group = items[index]
    // The click captures this row's group, so it always opens the group that was shown.
    GroupRow(group) { onOpenGroup(group.id) }
  }
}

package org.telvara.people.ui.groups

import kotlinx.coroutines.flow.FlowCollector

private class GroupsOpenGroupCollector(
  private val onOpenGroup: (String) -> Unit,
) : FlowCollector<GroupsEvent> {
  override suspend fun emit(value: GroupsEvent) {
    // Each OpenGroup event passes only its id to onOpenGroup.
    when (value) {
      is GroupsEvent.OpenGroup -> { onOpenGroup(value.id) }
    }
  }
}

package org.telvara.people.ui.groups

import org.telvara.people.model.GroupMember

/**
 * Adapts a per-member key function to the index-based form a lazy list asks for. The index must be
 * within items, or the lookup throws.
 */
private class GroupDetailItemsKey(
    private val key: (GroupMember) -> Any,
    private val items: List<GroupMember>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

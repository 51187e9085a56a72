package org.telvara.people.ui.groups

import org.telvara.people.model.GroupMember

/**
 * Index-based adapter for the per-member content type; a null result is passed through unchanged.
 */
private class GroupDetailItemsContentType(
    private val contentType: (GroupMember) -> Any?,
    private val items: List<GroupMember>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

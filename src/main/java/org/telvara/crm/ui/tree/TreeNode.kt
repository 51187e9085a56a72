/*
 * Pairs a CrmObject with its depth in a tree and two flags: whether it has children and whether it
 * is expanded.
 */
package org.telvara.crm.ui.tree

import org.telvara.crm.model.CrmObject

data class TreeNode(
    val obj: CrmObject,
    val depth: Int,
    val hasChildren: Boolean,
    val isExpanded: Boolean,
)

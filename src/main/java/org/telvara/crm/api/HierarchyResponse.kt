/*
 * Wraps a list of parent strings, which defaults to empty.
 */
package org.telvara.crm.api

data class HierarchyResponse(
    val parents: List<String> = emptyList()
)

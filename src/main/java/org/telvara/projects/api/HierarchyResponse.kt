/*
 * Lists parents as plain strings and defaults to an empty list when none are given.
 */
package org.telvara.projects.api

data class HierarchyResponse(val parents: List<String> = emptyList())

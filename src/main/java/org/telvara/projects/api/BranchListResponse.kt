/*
 * Holds Branch items, with an empty list as the default when none are passed.
 */
package org.telvara.projects.api

import org.telvara.projects.model.Branch

data class BranchListResponse(val branches: List<Branch> = emptyList())

/*
 * Wraps a list of merge requests under requests, defaulting to an empty list.
 */
package org.telvara.projects.api

import org.telvara.projects.model.MergeRequest

data class MergeRequestListResponse(
  val requests: List<MergeRequest> = emptyList(),
)

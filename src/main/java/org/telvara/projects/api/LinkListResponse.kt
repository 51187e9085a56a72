/*
 * Holds incoming and outgoing links; either list defaults to empty when not supplied.
 */
package org.telvara.projects.api

import org.telvara.projects.model.Link

data class LinkListResponse(
  val incoming: List<Link> = emptyList(),
  val outgoing: List<Link> = emptyList(),
)

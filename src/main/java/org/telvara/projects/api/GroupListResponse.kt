/*
 * Carries Group items in a list that stays empty unless one is supplied.
 */
package org.telvara.projects.api

import org.telvara.projects.model.Group

data class GroupListResponse(val groups: List<Group> = emptyList())

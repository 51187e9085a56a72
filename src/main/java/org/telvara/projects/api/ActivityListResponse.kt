/*
 * Holds a list of Activity items; an omitted list becomes empty rather than null.
 */
package org.telvara.projects.api

import org.telvara.projects.model.Activity

data class ActivityListResponse(val activities: List<Activity> = emptyList())

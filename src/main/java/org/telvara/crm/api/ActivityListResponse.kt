/*
 * Holds a list of activities, defaulting to an empty list when absent.
 */
package org.telvara.crm.api

import org.telvara.crm.model.Activity

data class ActivityListResponse(
    val activities: List<Activity> = emptyList(),
)

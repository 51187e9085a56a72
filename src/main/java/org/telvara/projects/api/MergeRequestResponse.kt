/*
 * Wraps a single merge request, defaulting to a MergeRequest built with its own defaults.
 */
package org.telvara.projects.api

import org.telvara.projects.model.MergeRequest

data class MergeRequestResponse(val request: MergeRequest = MergeRequest())

/*
 * Holds a single string id, which defaults to an empty string.
 */
package org.telvara.feeds.api

data class PostCreateResponse(val id: String = "")

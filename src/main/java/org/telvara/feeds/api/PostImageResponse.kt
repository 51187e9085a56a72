/*
 * Holds a single image string, empty unless a value is supplied.
 */
package org.telvara.feeds.api

data class PostImageResponse(val image: String = "")

/*
 * Names a tag and lists its TagPage entries, with an empty list by default.
 */
package org.telvara.wikis.model

data class TagPagesResponse(val tag: String = "", val pages: List<TagPage> = emptyList())

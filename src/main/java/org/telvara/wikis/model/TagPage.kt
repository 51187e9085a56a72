/*
 * Describes one page under a tag by its page, title and updated time, which default to empty,
 * empty and zero.
 */
package org.telvara.wikis.model

data class TagPage(val page: String = "", val title: String = "", val updated: Long = 0)

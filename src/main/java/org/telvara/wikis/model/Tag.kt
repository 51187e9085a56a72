/*
 * Holds a tag string and its count, which default to empty and zero.
 */
package org.telvara.wikis.model

data class Tag(val tag: String = "", val count: Int = 0)

/*
 * Turns a per-forum content type into a lookup by list index.
 */
package org.telvara.forums.ui.forumlist

import org.telvara.forums.model.Forum

fun ForumListItemContentType(type: (Forum) -> Any?, items: List<Forum>): (Int) -> Any? = { idx -> type(items[idx]) }

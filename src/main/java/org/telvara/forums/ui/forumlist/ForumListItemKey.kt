/*
 * Turns a per-forum key function into a lookup by list index.
 */
package org.telvara.forums.ui.forumlist

import org.telvara.forums.model.Forum

fun ForumListItemKey(key: (Forum) -> Any, items: List<Forum>): (Int) -> Any = { idx -> key(items[idx]) }

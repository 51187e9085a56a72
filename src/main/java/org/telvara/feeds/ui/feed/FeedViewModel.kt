package org.telvara.feeds.ui.feed

/**
 * Both constants are file-private, so only code in this file can reference them.
 */
private const val KEY_UNREAD_ONLY = "unread_only"
private const val PREFS = "mochi_feeds"

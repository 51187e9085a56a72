/*
 * Holds a file-private lambda that returns null for any argument, including null.
 */
package org.telvara.chat.ui.chatlist

private val NoItemKey: (Any?) -> Nothing? = { null }

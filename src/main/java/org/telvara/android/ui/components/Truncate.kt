/*
 * Lists three truncation modes: none, in the middle, or at the end.
 */
package org.telvara.android.ui.components

enum class Truncate { NONE, MIDDLE, END }

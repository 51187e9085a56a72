/*
 * Holds a video's type and id as two strings, compared by value.
 */
package org.telvara.android.ui.components

data class VideoInfo(val type: String, val id: String)

package org.telvara.android.ui.components

/** A member offered after "@" in a [MentionTextField]. */
data class MentionSuggestion(val name: String)

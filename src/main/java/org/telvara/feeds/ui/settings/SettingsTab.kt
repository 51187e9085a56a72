/*
 * Lists the settings tabs, each holding the string resource id of its title; their ordinals follow
 * this declaration order.
 */
package org.telvara.feeds.ui.settings

import androidx.annotation.StringRes
import org.telvara.feeds.R

internal enum class SettingsTab(@StringRes val titleRes: Int) {
    General(R.string.feeds_tab_general),
    Access(R.string.feeds_tab_access),
    Members(R.string.feeds_tab_members),
    Ai(R.string.feeds_tab_ai),
}

/*
 * Stores the three theme floats as strings under separate keys, so readers must parse them back.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveTheme(hue: Float, chroma: Float, hueBg: Float) {
    // Float.toString keeps the decimal point, so 210f is stored as "210.0".
    this[SessionManager.KEY_THEME_HUE] = hue.toString()
    this[SessionManager.KEY_THEME_CHROMA] = chroma.toString()
    this[SessionManager.KEY_THEME_HUE_BG] = hueBg.toString()
}

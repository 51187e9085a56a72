/*
 * Empties every stored preference entry by delegating to DataStore's clear.
 */
package org.telvara.android.auth

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearAll() = clear()

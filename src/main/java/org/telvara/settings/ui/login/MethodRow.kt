/*
 * Immutable value pairing a method string with a twoState flag, compared by value.
 */
package org.telvara.settings.ui.login

private data class MethodRow(
    val method: String,
    val twoState: Boolean,
)

/*
 * Wraps a single WikiSettings, which defaults to a WikiSettings built with no arguments.
 */
package org.telvara.wikis.model

data class SettingsResponse(val settings: WikiSettings = WikiSettings())

/*
 * Declares two constants, ASC then DESC, with ordinals 0 and 1.
 */
package org.telvara.settings.ui.systemusers

internal enum class SystemUsersOrder { ASC, DESC }

/*
 * Declares three sort keys, whose declaration order gives USERNAME, STATUS and LAST ordinals 0, 1
 * and 2.
 */
package org.telvara.settings.ui.systemusers

internal enum class SystemUsersSort { USERNAME, STATUS, LAST }

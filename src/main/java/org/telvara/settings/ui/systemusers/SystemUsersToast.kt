/*
 * Lists twelve toast kinds: first seven without a FAILED suffix, then five ending in FAILED.
 */
package org.telvara.settings.ui.systemusers

internal enum class SystemUsersToast {
  USER_CREATED, USER_UPDATED, USER_DELETED, USER_SUSPENDED, SUSPENSION_REMOVED,
  SESSION_REVOKED, SESSIONS_REVOKED,
  CREATE_FAILED, UPDATE_FAILED, DELETE_FAILED, STATUS_FAILED, REVOKE_FAILED,
}

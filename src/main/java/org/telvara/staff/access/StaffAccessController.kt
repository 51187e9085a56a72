package org.telvara.staff.access

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.telvara.android.auth.SessionManager
import org.telvara.staff.repository.StaffRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Whether the signed-in user is staff, and with what role: the server says so. The staff launcher
 * entry shows only while [isStaff] holds.
 */
@Singleton
class StaffAccessController @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionManager: SessionManager,
    private val staffRepository: StaffRepository,
) {
    private val _role = MutableStateFlow<String?>(null)
    val role: StateFlow<String?> = _role.asStateFlow()

    val isStaff: Boolean get() = _role.value != null

    /** Asks the server again; signed out, or any failure, counts as not staff. */
    suspend fun refresh(): String? {
        _role.value = if (sessionManager.sessionCookie() == null) {
            null
        } else {
            try {
                staffRepository.role()
            } catch (e: Exception) {
                null
            }
        }
        return _role.value
    }
}

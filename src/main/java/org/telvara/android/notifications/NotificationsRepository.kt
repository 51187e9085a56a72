/*
 * Turns calls on NotificationsApi into plain results: every method throws for a non-success HTTP
 * status, and every exception, including that one, is caught and rethrown as whatever toMochiError
 * returns, so callers see one error shape.
 */
package org.telvara.android.notifications

import javax.inject.Inject
import javax.inject.Singleton

import org.telvara.android.api.toMochiError

@Singleton
class NotificationsRepository @Inject constructor(
    private val api: NotificationsApi,
) {
    suspend fun list(): NotificationsListResponse = try {
        val r = api.list()
        // This exception lands in the catch below, so an HTTP 404 surfaces as the toMochiError
        // form of "HTTP 404".
        if (!r.isSuccessful) throw RuntimeException("HTTP ${r.code()}")
        r.body() ?: NotificationsListResponse()
    } catch (e: Exception) {
        throw e.toMochiError()
    }

    suspend fun count(): NotificationsCount = try {
        val r = api.count()
        if (!r.isSuccessful) throw RuntimeException("HTTP ${r.code()}")
        // Unwraps the data field; a missing body or missing data yields a default
        // NotificationsCount instead of an error.
        r.body()?.data ?: NotificationsCount()
    } catch (e: Exception) {
        throw e.toMochiError()
    }

    suspend fun markRead(id: String) = try {
        val r = api.read(id)
        if (!r.isSuccessful) throw RuntimeException("HTTP ${r.code()}")
        Unit
    } catch (e: Exception) {
        throw e.toMochiError()
    }

    suspend fun markAllRead() = try {
        val r = api.readAll()
        if (!r.isSuccessful) throw RuntimeException("HTTP ${r.code()}")
        Unit
    } catch (e: Exception) {
        throw e.toMochiError()
    }

    suspend fun clearAll() = try {
        val r = api.clearAll()
        if (!r.isSuccessful) throw RuntimeException("HTTP ${r.code()}")
        Unit
    } catch (e: Exception) {
        throw e.toMochiError()
    }
}

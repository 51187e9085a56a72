/*
 * Wraps each StaffApi call in call, which rethrows any exception converted by toMochiError, so
 * callers see one error type. Paged or summary responses come back whole. Plain list responses are
 * unwrapped to their list.
 */
package org.telvara.staff.repository

import org.telvara.android.api.toMochiError
import org.telvara.staff.api.StaffApi
import org.telvara.staff.model.Category
import org.telvara.staff.model.StaffConfig
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StaffRepository @Inject constructor(
    private val api: StaffApi,
) {
    /** The signed-in user's staff role ("admin", "moderator", "support"), or null when not staff. */
    suspend fun role(): String? = call { api.role().role }

    suspend fun dashboard(tab: String) = call { api.dashboard(tab) }

    suspend fun accounts(query: String?, status: String?, seller: String?, page: Int) = call { api.accounts(query, status, seller, page) }

    suspend fun listings(query: String?, status: String?, moderation: String?) = call { api.listings(query, status, moderation) }

    suspend fun appeals() = call { api.appeals().appeals }

    suspend fun reports(status: String?, type: String?) = call { api.reports(status, type).reports }

    suspend fun disputes(status: String?) = call { api.disputes(status).disputes }

    suspend fun reviews(status: String?, page: Int) = call { api.reviews(status, page) }

    suspend fun moderation(listing: String?, page: Int) = call { api.moderation(listing, page) }

    suspend fun categories() = call { api.categories().categories }

    /**
     * An id of 0, the Category default, means new. For example, id 0 goes to createCategory and id
     * 12 to editCategory(12, ...).
     */
    suspend fun saveCategory(category: Category) =
        call { if (category.id == 0L) api.createCategory(category) else api.editCategory(category.id, category) }

    suspend fun team() = call { api.team().members }

    suspend fun directory(search: String) = call { api.directory(search).results }

    suspend fun addMember(member: String, role: String) = call { api.addMember(mapOf("member" to member, "role" to role)) }

    suspend fun config() = call { api.config() }

    suspend fun saveConfig(config: StaffConfig) = call { api.saveConfig(config) }

    suspend fun audit(kind: String, id: String) = call { api.audit(kind, id).events }

    /**
     * The pairs become the request body; with none, an empty map is sent.
     */
    suspend fun act(kind: String, id: String, action: String, vararg fields: Pair<String, String>) =
        call { api.act(kind, id, action, mapOf(*fields)) }

    /**
     * Only Exception subclasses are converted; an Error thrown by block passes through unchanged.
     */
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw e.toMochiError()
    }
}

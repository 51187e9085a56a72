/*
 * Gives people screens plain results and one error type over PeopleApi. Each method runs its
 * request through call, unwraps the response envelope where there is one (friends, users, groups,
 * policy) and rethrows any failure through toMochiError. The only state it holds is the injected
 * API.
 */
package org.telvara.people.repository

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.toMochiError
import org.telvara.people.api.InvitationsResponse
import org.telvara.people.api.InvitePolicy
import org.telvara.people.api.PeopleApi
import org.telvara.people.model.Friend
import org.telvara.people.model.Group
import org.telvara.people.api.GroupResponse
import org.telvara.people.model.PersonInformation
import org.telvara.people.model.Profile
import org.telvara.people.model.User
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PeopleRepository @Inject constructor(
    private val api: PeopleApi,
) {
    suspend fun friends(): List<Friend> = call { api.friends().friends }

    suspend fun search(query: String): List<User> = call { api.search(query).users }

    suspend fun person(id: String): PersonInformation = call { api.person(id) }

    suspend fun relation(id: String, action: String): PersonInformation = call { api.relation(id, action) }

    suspend fun invitations(): InvitationsResponse = call { api.invitations() }

    /**
     * The server wraps the policy in an object, and only its string ("accept", "notify", "silent"
     * or "reject") is passed on.
     */
    suspend fun invitePolicy(): String = call { api.invitePolicy().policy }

    suspend fun setInvitePolicy(policy: String): String = call { api.setInvitePolicy(InvitePolicy(policy)).policy }

    suspend fun groups(): List<Group> = call { api.groups().groups }

    /**
     * Both keys are always sent, so an empty description goes to the server as an empty string.
     */
    suspend fun createGroup(name: String, description: String): Group =
        call { api.createGroup(mapOf("name" to name, "description" to description)) }

    suspend fun group(id: String): GroupResponse = call { api.group(id) }

    suspend fun updateGroup(id: String, changes: Map<String, String>): GroupResponse = call { api.updateGroup(id, changes) }

    suspend fun deleteGroup(id: String) = call { api.deleteGroup(id) }

    /**
     * The type names what the member is, "user" or "group", as GroupMember uses it.
     */
    suspend fun addMember(id: String, member: String, type: String): GroupResponse =
        call { api.groupMember(id, "add", mapOf("member" to member, "type" to type)) }

    suspend fun removeMember(id: String, member: String): GroupResponse =
        call { api.groupMember(id, "remove", mapOf("member" to member)) }

    suspend fun profile(): Profile = call { api.profile() }

    suspend fun updateProfile(changes: Map<String, Any>): Profile = call { api.updateProfile(changes) }

    /**
     * The part's form field is "file" and its filename is the slot name. An unparseable type gives
     * a null media type, so the body is sent without a content type.
     */
    suspend fun uploadImage(slot: String, bytes: ByteArray, type: String): Profile = call {
        api.uploadImage(slot, MultipartBody.Part.createFormData("file", slot, bytes.toRequestBody(type.toMediaTypeOrNull())))
    }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError.
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        // Whatever block throws, the caller only ever sees what toMochiError makes of it.
        throw e.toMochiError()
    }
}

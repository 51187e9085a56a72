package org.telvara.people.api

import okhttp3.MultipartBody
import org.telvara.people.model.Friend
import org.telvara.people.model.Group
import org.telvara.people.model.GroupMember
import org.telvara.people.model.PersonInformation
import org.telvara.people.model.Profile
import org.telvara.people.model.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

data class FriendsResponse(val friends: List<Friend>)

data class UsersResponse(val users: List<User>)

data class InvitationsResponse(val received: List<Friend>, val sent: List<Friend>)

/** The invite policy: "accept", "notify", "silent" or "reject". */
data class InvitePolicy(val policy: String)

data class GroupsResponse(val groups: List<Group>)

data class GroupResponse(val group: Group, val members: List<GroupMember>)

/** The people app's endpoints, relative to `<server>/people/`; a person is named by identity. */
interface PeopleApi {
    @GET("friends")
    suspend fun friends(): FriendsResponse

    @GET("search")
    suspend fun search(@Query("search") query: String): UsersResponse

    @GET("{id}")
    suspend fun person(@Path("id") id: String): PersonInformation

    /** invite, remove (a friend), accept, decline or cancel (an invitation), with the person. */
    @POST("{id}/-/{action}")
    suspend fun relation(@Path("id") id: String, @Path("action") action: String): PersonInformation

    @GET("invitations")
    suspend fun invitations(): InvitationsResponse

    @GET("invitations/policy")
    suspend fun invitePolicy(): InvitePolicy

    @POST("invitations/policy")
    suspend fun setInvitePolicy(@Body policy: InvitePolicy): InvitePolicy

    @GET("groups")
    suspend fun groups(): GroupsResponse

    @POST("groups/create")
    suspend fun createGroup(@Body body: Map<String, String>): Group

    @GET("groups/{id}")
    suspend fun group(@Path("id") id: String): GroupResponse

    /** Sets the group's name and/or description. */
    @POST("groups/{id}/-/update")
    suspend fun updateGroup(@Path("id") id: String, @Body body: Map<String, String>): GroupResponse

    @POST("groups/{id}/-/delete")
    suspend fun deleteGroup(@Path("id") id: String)

    /** Adds ({member, type}) or removes ({member}) a member. */
    @POST("groups/{id}/-/{action}")
    suspend fun groupMember(@Path("id") id: String, @Path("action") action: String, @Body body: Map<String, String>): GroupResponse

    @GET("profile")
    suspend fun profile(): Profile

    @POST("profile")
    suspend fun updateProfile(@Body body: Map<String, @JvmSuppressWildcards Any>): Profile

    /** Uploads the avatar, banner or favicon image. */
    @Multipart
    @POST("profile/{slot}")
    suspend fun uploadImage(@Path("slot") slot: String, @Part file: MultipartBody.Part): Profile
}

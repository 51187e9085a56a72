/*
 * Retrofit calls for the notifications app, with paths relative to its base: list, unread count,
 * mark one or all read, and clear. Each call returns Response, so a non-2xx status comes back as a
 * value rather than an exception, and the caller has to check it.
 */
package org.telvara.android.notifications

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

data class Notification(
    val id: String = "",
    val app: String = "",
    val content: String = "",
    val link: String = "",
    val read: Boolean = false,
    val created: Long = 0,
)

data class NotificationsListResponse(val data: List<Notification> = emptyList())

/** The unread count. */
data class NotificationsCount(val count: Int = 0)

data class NotificationsCountResponse(val data: NotificationsCount? = null)

/** The notifications app at `<server>/notifications/`. */
interface NotificationsApi {
    @GET("list")
    suspend fun list(): Response<NotificationsListResponse>

    @GET("count")
    suspend fun count(): Response<NotificationsCountResponse>

    /**
     * The id fills the first path segment, e.g. id "abc" posts to abc/-/read.
     */
    @POST("{id}/-/read")
    suspend fun read(@Path("id") id: String): Response<Unit>

    @POST("read")
    suspend fun readAll(): Response<Unit>

    @POST("clear")
    suspend fun clearAll(): Response<Unit>
}

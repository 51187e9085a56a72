/*
 * Puts each CRM server operation the screens use behind one suspend method, keyed by the CRM id
 * and mostly by an object id. Every method sends its request through call, so a caller sees any
 * failure only as a MochiError. Several methods unwrap one field of the reply, such as the crms
 * list or the created object. Request bodies are built here as plain maps, or as multipart parts
 * for uploads, so view models pass only strings, files and flags.
 */
package org.telvara.crm.repository

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.toMochiError
import org.telvara.crm.api.CrmsApi
import org.telvara.crm.model.Crm
import org.telvara.crm.model.CrmObject
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CrmsRepository @Inject constructor(
    val api: CrmsApi,
) {
    /**
     * Unwraps the crms list from the reply; search and recommended below do the same.
     */
    suspend fun list(): List<Crm> = call { api.list().crms }

    suspend fun search(query: String): List<Crm> = call { api.search(query).crms }

    suspend fun recommended(): List<Crm> = call { api.recommended().crms }

    suspend fun subscribe(crm: String) = call { api.subscribe(crm) }

    suspend fun unsubscribe(crm: String) = call { api.unsubscribe(crm) }

    suspend fun info(crm: String) = call { api.info(crm) }

    suspend fun objects(crm: String) = call { api.objects(crm) }

    /**
     * A null parent goes as an empty string for a top-level object, and the values map travels
     * nested under values, next to class and title.
     */
    suspend fun createObject(crm: String, classId: String, title: String, parent: String?, values: Map<String, String>): CrmObject =
        call { api.createObject(crm, mapOf("class" to classId, "title" to title, "parent" to parent.orEmpty(), "values" to values)).`object` }

    suspend fun getObject(crm: String, id: String) = call { api.getObject(crm, id) }

    /**
     * Sends a one-entry map, so only that field changes; the returned value is the reply's object.
     */
    suspend fun setValue(crm: String, id: String, field: String, value: Any): CrmObject =
        call { api.setValues(crm, id, mapOf(field to value)).`object` }

    suspend fun move(crm: String, id: String, body: Map<String, Any?>): CrmObject = call { api.move(crm, id, body).`object` }

    suspend fun deleteObject(crm: String, id: String) = call { api.deleteObject(crm, id) }

    /**
     * The flag goes in the body, so one endpoint both starts and stops watching.
     */
    suspend fun watch(crm: String, id: String, watch: Boolean) = call { api.watch(crm, id, mapOf("watch" to watch)) }

    suspend fun people(crm: String) = call { api.people(crm).people }

    suspend fun searchUsers(crm: String, query: String) = call { api.searchUsers(crm, query).results }

    /**
     * The server gets the order as one comma-joined string: ids [a, b, c] become "a,b,c".
     */
    suspend fun reorderOptions(crm: String, field: String, ids: List<String>) =
        call { api.reorderOptions(crm, field, mapOf("order" to ids.joinToString(","))) }

    suspend fun renameOption(crm: String, field: String, option: String, name: String) =
        call { api.renameOption(crm, field, option, mapOf("name" to name)) }

    suspend fun deleteOption(crm: String, field: String, option: String) = call { api.deleteOption(crm, field, option) }

    suspend fun attachments(crm: String, id: String) = call { api.attachments(crm, id).attachments }

    suspend fun createAttachment(crm: String, id: String, file: File) = call { api.createAttachment(crm, id, part(file)).attachment }

    suspend fun deleteAttachment(crm: String, aid: String) = call { api.deleteAttachment(crm, aid) }

    suspend fun links(crm: String, id: String) = call { api.links(crm, id) }

    suspend fun createLink(crm: String, id: String, target: String, type: String) =
        call { api.createLink(crm, id, mapOf("target" to target, "linktype" to type)) }

    /**
     * Removes the link by its target alone; no link type is sent.
     */
    suspend fun deleteLink(crm: String, id: String, target: String) = call { api.deleteLink(crm, id, mapOf("target" to target)) }

    suspend fun comments(crm: String, id: String) = call { api.comments(crm, id).comments }

    /**
     * Text and parent go as separate multipart fields, with the parent empty when there is none,
     * and each file becomes its own part under the same form name.
     */
    suspend fun createComment(crm: String, id: String, text: String, parent: String?, files: List<File>) =
        call { api.createComment(crm, id, text.toRequestBody(), parent.orEmpty().toRequestBody(), files.map(::part)).comment }

    suspend fun editComment(crm: String, cid: String, text: String) = call { api.editComment(crm, cid, mapOf("body" to text)) }

    suspend fun deleteComment(crm: String, cid: String) = call { api.deleteComment(crm, cid) }

    suspend fun activity(crm: String, id: String) = call { api.activity(crm, id).activities }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError.
    suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw e.toMochiError()
    }

    /**
     * Every upload part is named files and typed application/octet-stream, whatever the file
     * holds, and keeps the file's own name.
     */
    private fun part(file: File) =
        MultipartBody.Part.createFormData("files", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
}

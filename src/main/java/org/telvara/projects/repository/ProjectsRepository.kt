/*
 * Wraps every ProjectsApi call for the projects screens. It turns arguments into the request
 * bodies the server expects and unwraps each reply to the part callers need. Each method runs
 * inside call, so any failure reaches the caller as a MochiError. Optional ids are sent as empty
 * strings rather than left out, and booleans or lists become path segments or comma-joined text.
 */
package org.telvara.projects.repository

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.toMochiError
import org.telvara.projects.api.ObjectListResponse
import org.telvara.projects.api.ProjectsApi
import org.telvara.projects.model.ProjectObject
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProjectsRepository @Inject constructor(
    private val api: ProjectsApi,
) {
    /**
     * Some methods unwrap one field of the reply, such as the project list here. Others, like
     * subscribe, info or objects, return the whole reply.
     */
    suspend fun projects() = call { api.projects().projects }

    suspend fun templates() = call { api.templates().templates }

    /**
     * A null templateId is sent as an empty string, so the template key is always present.
     */
    suspend fun create(name: String, description: String, prefix: String, privacy: String, templateId: String?) = call {
        api.create(
            mapOf("name" to name, "description" to description, "prefix" to prefix, "privacy" to privacy, "template" to templateId.orEmpty()),
        ).project
    }

    suspend fun search(query: String) = call { api.search(query).projects }

    suspend fun recommended() = call { api.recommended().projects }

    suspend fun subscribe(projectId: String) = call { api.subscribe(projectId) }

    suspend fun unsubscribe(projectId: String) = call { api.unsubscribe(projectId) }

    suspend fun info(projectId: String) = call { api.info(projectId) }

    suspend fun people(projectId: String) = call { api.people(projectId).people }

    suspend fun objects(projectId: String): ObjectListResponse = call { api.objects(projectId) }

    suspend fun createObject(projectId: String, classId: String, title: String, parent: String?, values: Map<String, String>) = call {
        // values sits as a nested map inside the body, which is why createObject takes a map with
        // any values. A null parent becomes an empty string.
        api.createObject(projectId, mapOf("class" to classId, "title" to title, "parent" to parent.orEmpty(), "values" to values))
    }

    /**
     * object is a Kotlin keyword, so the reply's field name needs backticks.
     */
    suspend fun getObject(projectId: String, objectId: String): ProjectObject = call { api.getObject(projectId, objectId).`object` }

    suspend fun setValues(projectId: String, objectId: String, body: Map<String, Any?>): ProjectObject =
        call { api.setValues(projectId, objectId, body).`object` }

    suspend fun deleteObject(projectId: String, objectId: String) = call { api.deleteObject(projectId, objectId) }

    /**
     * The flag picks the path segment: true posts to .../objects/{objectId}/watch and false posts
     * to .../unwatch.
     */
    suspend fun watch(projectId: String, objectId: String, watch: Boolean) =
        call { api.watch(projectId, objectId, if (watch) "watch" else "unwatch") }

    suspend fun comments(projectId: String, objectId: String) = call { api.comments(projectId, objectId).comments }

    suspend fun createComment(projectId: String, objectId: String, text: String, parentId: String?, files: List<File>) = call {
        // Every file goes under the form name files, with its own file name and the octet-stream
        // type. asRequestBody reads the file only when the request is written, so the file must
        // still exist then.
        val parts = files.map { MultipartBody.Part.createFormData("files", it.name, it.asRequestBody("application/octet-stream".toMediaTypeOrNull())) }
        // The text and parent parts carry no media type, and a null parentId is sent as an empty
        // part.
        api.createComment(projectId, objectId, text.toRequestBody(), parentId.orEmpty().toRequestBody(), parts).comment
    }

    suspend fun updateComment(projectId: String, commentId: String, text: String) =
        call { api.updateComment(projectId, commentId, mapOf("body" to text)).comment }

    suspend fun deleteComment(projectId: String, commentId: String) = call { api.deleteComment(projectId, commentId) }

    suspend fun links(projectId: String, objectId: String) = call { api.links(projectId, objectId) }

    suspend fun createLink(projectId: String, objectId: String, targetId: String, linktype: String) =
        call { api.createLink(projectId, objectId, mapOf("target" to targetId, "type" to linktype)) }

    suspend fun activity(projectId: String, objectId: String) = call { api.activity(projectId, objectId).activities }

    suspend fun markdown(projectId: String, text: String) = call { api.markdown(projectId, mapOf("text" to text)).html }

    /**
     * The order list is joined with commas, so [a, b, c] is sent as "a,b,c".
     */
    suspend fun reorderOptions(projectId: String, fieldId: String, order: List<String>) =
        call { api.reorderOptions(projectId, fieldId, mapOf("order" to order.joinToString(","))).options }

    suspend fun renameOption(projectId: String, fieldId: String, optionId: String, name: String) =
        call { api.renameOption(projectId, fieldId, optionId, mapOf("name" to name)).option }

    suspend fun deleteOption(projectId: String, fieldId: String, optionId: String) = call { api.deleteOption(projectId, fieldId, optionId) }

    suspend fun requests(projectId: String, objectId: String) = call { api.requests(projectId, objectId).requests }

    suspend fun createRequest(projectId: String, objectId: String, title: String, source: String, target: String) = call {
        api.createRequest(projectId, objectId, mapOf("title" to title, "source" to source, "target" to target)).request
    }

    suspend fun branches(projectId: String) = call { api.branches(projectId).branches }

    suspend fun checkRequest(projectId: String, requestId: String) = call { api.checkRequest(projectId, requestId) }

    suspend fun requestAction(projectId: String, requestId: String, action: String) =
        call { api.requestAction(projectId, requestId, action).request }

    suspend fun diff(projectId: String, source: String, target: String) = call { api.diff(projectId, source, target).diff }

    suspend fun diffStyle(projectId: String) = call { api.diffStyle(projectId).preference }

    suspend fun setDiffStyle(projectId: String, style: String) = call { api.setDiffStyle(projectId, mapOf("style" to style)).preference }

    /**
     * Unlike reorderOptions, this method takes the order already joined.
     */
    suspend fun reorderViews(projectId: String, order: String) = call { api.reorderViews(projectId, mapOf("order" to order)) }

    /**
     * A null viewId becomes an empty id. Only name, viewtype and columns go in the body, so no
     * other ProjectView field is set here.
     */
    suspend fun saveView(projectId: String, viewId: String?, name: String, viewtype: String, columns: String) =
        call { api.saveView(projectId, mapOf("id" to viewId.orEmpty(), "name" to name, "viewtype" to viewtype, "columns" to columns)) }

    suspend fun deleteView(projectId: String, viewId: String) = call { api.deleteView(projectId, viewId) }

    suspend fun access(projectId: String) = call { api.access(projectId).rules }

    /**
     * Setting and revoking share one endpoint, told apart by the action segment, and both return
     * the updated rules.
     */
    suspend fun setAccess(projectId: String, subject: String, operation: String) =
        call { api.setAccess(projectId, "set", mapOf("subject" to subject, "operation" to operation)).rules }

    suspend fun revokeAccess(projectId: String, subject: String) = call { api.setAccess(projectId, "revoke", mapOf("subject" to subject)).rules }

    suspend fun rename(projectId: String, name: String) = call { api.rename(projectId, mapOf("name" to name)).project }

    suspend fun delete(projectId: String) = call { api.delete(projectId) }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError.
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw e.toMochiError()
    }
}

/*
 * Turns each call of the wikis server API into a suspend function that view models and WikiScope
 * call directly. Most methods build the request body as a map of strings or as multipart parts,
 * make one API call, and return either the reply or a single list or field taken out of it. Every
 * call runs through call, so callers deal with one error type whatever went wrong. The class holds
 * no state beyond the API and is a singleton, so all users share one instance.
 */
package org.telvara.wikis.repository

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.telvara.android.api.toMochiError
import org.telvara.wikis.api.Change
import org.telvara.wikis.api.Group
import org.telvara.wikis.api.Replica
import org.telvara.wikis.api.SearchResult
import org.telvara.wikis.api.WikisApi
import org.telvara.wikis.model.Attachment
import org.telvara.wikis.model.DirectoryEntry
import org.telvara.wikis.model.Recommendation
import org.telvara.wikis.model.Redirect
import org.telvara.wikis.model.Revision
import org.telvara.wikis.model.Tag
import org.telvara.wikis.model.TagPage
import org.telvara.wikis.model.WikiComment
import org.telvara.wikis.model.User
import org.telvara.wikis.model.WikiSettings
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPage
import java.io.File
import java.net.URLConnection
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WikisRepository @Inject constructor(
    private val api: WikisApi,
) {
    /**
     * Methods like this one return only the named field of the reply envelope and drop the rest of
     * the reply.
     */
    suspend fun wikis(): List<WikiInfo> = call { api.wikis().wikis }

    suspend fun searchDirectory(query: String): List<DirectoryEntry> = call { api.searchDirectory(query).results }

    suspend fun recommendations(): List<Recommendation> = call { api.recommendations().wikis }

    /**
     * Takes the wiki inside a request body under "wiki", whereas unsubscribe passes the wiki id as
     * a plain argument of the API call.
     */
    suspend fun subscribe(wiki: String) = call { api.subscribe(mapOf("wiki" to wiki)) }

    suspend fun create(name: String, privacy: String): WikiInfo = call { api.create(mapOf("name" to name, "privacy" to privacy)) }

    suspend fun rssUrl(mode: String): String = call { api.rss(mode).url }

    suspend fun wikiRssUrl(wikiId: String, mode: String, page: String? = null): String = call { api.wikiRss(wikiId, mode, page).url }

    /**
     * Returns the API reply as it is; WikiScope reads its wiki, which may be null, and its
     * permissions.
     */
    suspend fun getInfo(wikiId: String) = call { api.info(wikiId) }

    suspend fun unsubscribe(wikiId: String) = call { api.unsubscribe(wikiId) }

    suspend fun page(wikiId: String, slug: String) = call { api.page(wikiId, slug) }

    /**
     * The slug goes in the body here because the page does not exist yet. savePage instead names
     * the page by slug as a separate argument and sends only title, content and comment.
     */
    suspend fun createPage(wikiId: String, slug: String, title: String, content: String, comment: String): WikiPage =
        call { api.createPage(wikiId, mapOf("slug" to slug, "title" to title, "content" to content, "comment" to comment)) }

    suspend fun savePage(wikiId: String, slug: String, title: String, content: String, comment: String): WikiPage =
        call { api.savePage(wikiId, slug, mapOf("title" to title, "content" to content, "comment" to comment)) }

    suspend fun publishPage(wikiId: String, slug: String): WikiPage = call { api.publishPage(wikiId, slug) }

    suspend fun deletePage(wikiId: String, slug: String) = call { api.deletePage(wikiId, slug) }

    /**
     * The old slug names the page, and the new slug goes in the body under "slug".
     */
    suspend fun renamePage(wikiId: String, slug: String, newSlug: String) = call { api.renamePage(wikiId, slug, mapOf("slug" to newSlug)) }

    suspend fun addTag(wikiId: String, slug: String, tag: String) = call { api.addTag(wikiId, slug, mapOf("tag" to tag)) }

    suspend fun removeTag(wikiId: String, slug: String, tag: String) = call { api.removeTag(wikiId, slug, mapOf("tag" to tag)) }

    /**
     * offset and limit page through the history and are passed to the API as given.
     */
    suspend fun history(wikiId: String, slug: String, offset: Int, limit: Int) = call { api.history(wikiId, slug, offset, limit) }

    suspend fun revision(wikiId: String, slug: String, version: Int): Revision = call { api.revision(wikiId, slug, version) }

    /**
     * The body map holds only strings, so the version travels as its decimal text; for example, 4
     * becomes "4".
     */
    suspend fun revert(wikiId: String, slug: String, version: Int, comment: String): WikiPage =
        call { api.revert(wikiId, slug, mapOf("version" to version.toString(), "comment" to comment)) }

    /**
     * Sends raw content and returns only the HTML the server rendered from it.
     */
    suspend fun render(wikiId: String, content: String): String = call { api.render(wikiId, mapOf("content" to content)).html }

    suspend fun attachments(wikiId: String): List<Attachment> = call { api.attachments(wikiId).attachments }

    /**
     * Each file becomes its own "files" part, so one request carries all of them; the reply's
     * attachments are returned, and the attachments view model appends them to its list.
     */
    suspend fun uploadAttachments(wikiId: String, files: List<File>): List<Attachment> =
        call { api.uploadAttachments(wikiId, files.map { part(it) }).attachments }

    suspend fun renameAttachment(wikiId: String, id: String, name: String): Attachment = call { api.renameAttachment(wikiId, id, mapOf("name" to name)) }

    suspend fun deleteAttachment(wikiId: String, id: String) = call { api.deleteAttachment(wikiId, id) }

    suspend fun comments(wikiId: String, slug: String) = call { api.comments(wikiId, slug) }

    suspend fun createComment(wikiId: String, slug: String, body: String, parentId: String?, files: List<File>): WikiComment =
        call { api.createComment(wikiId, slug, body.toRequestBody(), parentId?.toRequestBody(), files.map { part(it) }) }

    suspend fun editComment(wikiId: String, id: String, body: String): WikiComment = call { api.editComment(wikiId, id, mapOf("body" to body)) }

    suspend fun deleteComment(wikiId: String, id: String) = call { api.deleteComment(wikiId, id) }

    suspend fun tags(wikiId: String): List<Tag> = call { api.tags(wikiId).tags }

    suspend fun tagPages(wikiId: String, tag: String): List<TagPage> = call { api.tagPages(wikiId, tag).pages }

    suspend fun redirects(wikiId: String): List<Redirect> = call { api.redirects(wikiId).redirects }

    suspend fun addRedirect(wikiId: String, source: String, target: String): Redirect =
        call { api.addRedirect(wikiId, mapOf("source" to source, "target" to target)) }

    suspend fun deleteRedirect(wikiId: String, source: String) = call { api.deleteRedirect(wikiId, mapOf("source" to source)) }

    /**
     * Builds one multipart part under the field name "files" with the file's own name. The content
     * type is guessed from the name's extension, so "photo.png" gives image/png, and a name the
     * guess does not recognise, such as one with no extension, falls back to
     * application/octet-stream.
     */
    private fun part(file: File) = MultipartBody.Part.createFormData(
        "files",
        file.name,
        file.asRequestBody((URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaTypeOrNull()),
    )
    suspend fun settings(wikiId: String): WikiSettings = call { api.settings(wikiId).settings }

    /**
     * Returns the reply's ok flag, so a refusal that the server reports in a 2xx reply comes back
     * as false rather than as an exception.
     */
    suspend fun setSettings(wikiId: String, values: Map<String, String>): Boolean = call { api.setSettings(wikiId, values).ok }

    suspend fun sync(wikiId: String) = call { api.sync(wikiId) }

    suspend fun deleteWiki(wikiId: String) = call { api.deleteWiki(wikiId) }

    suspend fun access(wikiId: String) = call { api.access(wikiId) }

    /**
     * subject and level go in the body as given; revokeAccess sends only the subject.
     */
    suspend fun setAccess(wikiId: String, subject: String, level: String) = call { api.setAccess(wikiId, mapOf("subject" to subject, "level" to level)) }

    suspend fun revokeAccess(wikiId: String, subject: String) = call { api.revokeAccess(wikiId, mapOf("subject" to subject)) }

    suspend fun searchUsers(query: String): List<User> = call { api.searchUsers(query).results }

    suspend fun groups(): List<Group> = call { api.groups().groups }

    suspend fun replicas(wikiId: String): List<Replica> = call { api.replicas(wikiId).replicas }

    suspend fun removeReplica(wikiId: String, id: String) = call { api.removeReplica(wikiId, mapOf("id" to id)) }

    suspend fun changes(wikiId: String): List<Change> = call { api.changes(wikiId).changes }

    suspend fun search(wikiId: String, query: String): List<SearchResult> = call { api.search(wikiId, query).results }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError.
    private suspend fun <T> call(block: suspend () -> T): T = try {
        // block is awaited inside the try, so an exception thrown at any suspension point of the
        // request is caught here.
        block()
    } catch (e: Exception) {
        // Callers such as the attachments view model catch Exception and apply toMochiError again
        // to what is thrown here.
        throw e.toMochiError()
    }
}

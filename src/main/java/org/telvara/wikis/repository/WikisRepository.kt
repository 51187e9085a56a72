package org.telvara.wikis.repository

import org.telvara.android.api.toMochiError
import org.telvara.wikis.api.WikisApi
import org.telvara.wikis.model.Attachment
import org.telvara.wikis.model.DirectoryEntry
import org.telvara.wikis.model.Recommendation
import org.telvara.wikis.model.Revision
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPage
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WikisRepository @Inject constructor(
    private val api: WikisApi,
) {
    suspend fun wikis(): List<WikiInfo> = call { api.wikis().wikis }

    suspend fun searchDirectory(query: String): List<DirectoryEntry> = call { api.searchDirectory(query).results }

    suspend fun recommendations(): List<Recommendation> = call { api.recommendations().wikis }

    suspend fun subscribe(wiki: String) = call { api.subscribe(mapOf("wiki" to wiki)) }

    suspend fun create(name: String, privacy: String): WikiInfo = call { api.create(mapOf("name" to name, "privacy" to privacy)) }

    suspend fun rssUrl(mode: String): String = call { api.rss(mode).url }

    suspend fun wikiRssUrl(wikiId: String, mode: String, page: String? = null): String = call { api.wikiRss(wikiId, mode, page).url }

    suspend fun getInfo(wikiId: String) = call { api.info(wikiId) }

    suspend fun unsubscribe(wikiId: String) = call { api.unsubscribe(wikiId) }

    suspend fun page(wikiId: String, slug: String) = call { api.page(wikiId, slug) }

    suspend fun createPage(wikiId: String, slug: String, title: String, content: String, comment: String): WikiPage =
        call { api.createPage(wikiId, mapOf("slug" to slug, "title" to title, "content" to content, "comment" to comment)) }

    suspend fun savePage(wikiId: String, slug: String, title: String, content: String, comment: String): WikiPage =
        call { api.savePage(wikiId, slug, mapOf("title" to title, "content" to content, "comment" to comment)) }

    suspend fun publishPage(wikiId: String, slug: String): WikiPage = call { api.publishPage(wikiId, slug) }

    suspend fun deletePage(wikiId: String, slug: String) = call { api.deletePage(wikiId, slug) }

    suspend fun renamePage(wikiId: String, slug: String, newSlug: String) = call { api.renamePage(wikiId, slug, mapOf("slug" to newSlug)) }

    suspend fun addTag(wikiId: String, slug: String, tag: String) = call { api.addTag(wikiId, slug, mapOf("tag" to tag)) }

    suspend fun removeTag(wikiId: String, slug: String, tag: String) = call { api.removeTag(wikiId, slug, mapOf("tag" to tag)) }

    suspend fun history(wikiId: String, slug: String, offset: Int, limit: Int) = call { api.history(wikiId, slug, offset, limit) }

    suspend fun revision(wikiId: String, slug: String, version: Int): Revision = call { api.revision(wikiId, slug, version) }

    suspend fun revert(wikiId: String, slug: String, version: Int, comment: String): WikiPage =
        call { api.revert(wikiId, slug, mapOf("version" to version.toString(), "comment" to comment)) }

    suspend fun render(wikiId: String, content: String): String = call { api.render(wikiId, mapOf("content" to content)).html }

    suspend fun attachments(wikiId: String): List<Attachment> = call { api.attachments(wikiId).attachments }

    // Retrofit throws HttpException for a non-2xx reply, so every failure leaves as a MochiError.
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw e.toMochiError()
    }
}

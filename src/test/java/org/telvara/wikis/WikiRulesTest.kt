/*
 * Checks pure helpers of the wikis code with no UI involved: heading ids and levels parsed from
 * Markdown, how link targets are classed and resolved, which heading counts as active for a scroll
 * position, and slugs made from titles.
 */
package org.telvara.wikis

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.telvara.wikis.model.WikiInfo
import org.telvara.wikis.model.WikiPermissions
import org.telvara.wikis.ui.components.TocHeading
import org.telvara.wikis.ui.components.WikiContextValue
import org.telvara.wikis.ui.components.isInternalRelative
import org.telvara.wikis.ui.components.parseDocument
import org.telvara.wikis.ui.editor.slugOf
import org.telvara.wikis.ui.page.computeActiveHeading

class WikiRulesTest {
    @Test
    fun headingsSkipCodeFencesAndRepeatsGetNumberedIds() {
        // The line inside the fence is not a heading, and the trailing hashes of "## Set up ##"
        // are dropped. The second "Set up" then gets "-1" so that ids stay unique in document
        // order.
        val doc = parseDocument("# Intro\n```\n# not a heading\n```\n## Set up ##\n## Set up\n![plan](attachments/a1)")
        assertEquals(listOf("intro", "set-up", "set-up-1"), doc.headings.map { it.id })
        assertEquals(listOf(1, 2, 2), doc.headings.map { it.level })
        assertEquals(listOf("attachments/a1"), doc.imageUrls)
    }

    @Test
    fun linksAreSortedIntoPagesAttachmentsAndTheWeb() {
        val wiki = WikiContextValue("w1", WikiInfo(id = "w1"), WikiPermissions(), "http://host/")
        assertTrue(isInternalRelative("guide/setup"))
        assertTrue(isInternalRelative("/other/page"))
        assertFalse(isInternalRelative("https://example.org"))
        assertFalse(isInternalRelative("#top"))
        assertFalse(isInternalRelative("attachments/a1"))
        // A relative attachments path is joined under the wiki's id, a rooted path only to the
        // host, and an absolute URL passes through unchanged.
        assertEquals("http://host/wikis/w1/-/attachments/a1", wiki.resolveAttachmentUrl("attachments/a1"))
        assertEquals("http://host/files/x", wiki.resolveAttachmentUrl("/files/x"))
        assertEquals("https://example.org", wiki.resolveAttachmentUrl("https://example.org"))
    }

    @Test
    fun activeHeadingIsTheLastAboveTheThreshold() {
        val headings = listOf(TocHeading("a", "A", 1), TocHeading("b", "B", 2), TocHeading("c", "C", 2))
        val positions = mapOf("a" to 0, "b" to 500, "c" to 900)
        // With scrollY 300 and offset 360 the threshold is 660, so b at 500 is the last heading
        // not past it, while c at 900 is past it.
        assertEquals("b", computeActiveHeading(headings, positions, scrollY = 300, activationOffsetPx = 360))
        // With no known positions the first heading is still returned, and an empty heading list
        // gives null.
        assertEquals("a", computeActiveHeading(headings, emptyMap(), scrollY = 0, activationOffsetPx = 0))
        assertNull(computeActiveHeading(emptyList(), positions, 0, 0))
    }

    @Test
    fun slugsComeFromTitles() {
        assertEquals("setup-guide-2", slugOf("  Setup Guide (2)! "))
    }
}

package org.telvara.wikis.ui.components

/**
 * A piece of a Markdown source: either a span of prose or a fenced
 * code block.
 */
sealed class MarkdownSegment {
    /**
     * Non-code Markdown — headings, paragraphs, lists, etc.
     *
     * @property markdown Raw Markdown source of the prose span.
     */
    data class Prose(val markdown: String) : MarkdownSegment()

    /**
     * A fenced code block.
     *
     * @property language Language tag after the opening fence (may be empty).
     * @property codeText Code body without the fence lines.
     * @property fullMarkdown Original Markdown text including fences.
     */
    data class Code(
        val language: String,
        val codeText: String,
        val fullMarkdown: String,
    ) : MarkdownSegment()
}

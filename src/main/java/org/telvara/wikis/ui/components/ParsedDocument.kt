package org.telvara.wikis.ui.components

/**
 * Parsed metadata of a Markdown source.
 *
 * - [headings] the document's headings.
 * - [imageUrls] the URLs of the document's images.
 */
internal data class ParsedDocument(
    val headings: List<TocHeading>,
    val imageUrls: List<String>,
)

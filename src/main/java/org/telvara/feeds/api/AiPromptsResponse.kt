/*
 * Holds two string-to-string maps, defaults and prompts, each empty by default.
 */
package org.telvara.feeds.api

data class AiPromptsResponse(
    val defaults: Map<String, String> = emptyMap(),
    val prompts: Map<String, String> = emptyMap(),
)

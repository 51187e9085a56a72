/*
 * Carries one banner string, which is empty when none is given.
 */
package org.telvara.forums.api

data class BannerResponse(
    val banner: String = ""
)

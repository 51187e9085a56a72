// The accessors that the Compose resources Gradle plugin would generate, written by hand for the
// Maven build: each names its line (offset, size) in the strings file under src/main/resources.
@file:OptIn(InternalResourceApi::class)

package org.telvara.words.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

object Res {
    object string
}

private const val PATH = "composeResources/org.telvara.words.generated.resources/values/strings.commonMain.cvr"

val Res.string.app_name: StringResource
    get() = StringResource("string:app_name", "app_name", setOf(ResourceItem(emptySet(), PATH, 0, 24)))

val Res.string.board_scores_title: StringResource
    get() = StringResource("string:board_scores_title", "board_scores_title", setOf(ResourceItem(emptySet(), PATH, 25, 34)))

val Res.string.hub_more: StringResource
    get() = StringResource("string:hub_more", "hub_more", setOf(ResourceItem(emptySet(), PATH, 60, 24)))

val Res.string.logout: StringResource
    get() = StringResource("string:logout", "logout", setOf(ResourceItem(emptySet(), PATH, 85, 26)))

val Res.string.words_new_game: StringResource
    get() = StringResource("string:words_new_game", "words_new_game", setOf(ResourceItem(emptySet(), PATH, 112, 34)))

/*
 * A suspend action that does nothing and ignores its scope.
 */
package org.telvara.people.ui.profile

import kotlinx.coroutines.CoroutineScope

internal class NameSectionPlaceholder : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) { /* no-op */ }
}

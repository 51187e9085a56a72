/*
 * Renders one lazy-list row as an EntityCard, wrapping its subscribe and navigate callbacks so
 * subscribe runs in the given coroutine scope while the entity's id sits in the shared
 * subscribingIds set that drives the card's isSubscribing flag.
 */
package org.telvara.android.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telvara.android.model.EntitySummary

internal class EntityItemContent(
    private val items: List<EntitySummary>,
    private val coroutineScope: CoroutineScope,
    private val onSubscribe: suspend (String, String) -> Unit,
    private val onNavigate: (EntitySummary) -> Unit,
    private val subscribingIds: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val entity = items[index]
        val isSubscribing = subscribingIds.value.contains(entity.id)
        // Keyed on scope, entity and onSubscribe, so recomposition reuses one lambda until any of
        // them changes.
        val onSubscribeEntity: () -> Unit =
            remember(coroutineScope, entity, onSubscribe) {
                {
                    // Mark the entity as in progress while the subscription runs
                    coroutineScope.launch {
                        subscribingIds.value = subscribingIds.value + entity.id
                        try {
                            onSubscribe(entity.id, entity.name)
                        } finally {
                            // Runs in finally, so the id is removed even when onSubscribe throws
                            // or the coroutine is cancelled.
                            subscribingIds.value = subscribingIds.value - entity.id
                        }
                    }
                }
            }
        val onNavigateEntity: () -> Unit =
            remember(onNavigate, entity) {
                { onNavigate(entity) }
            }
        EntityCard(
            entity = entity,
            isSubscribing = isSubscribing,
            onSubscribe = onSubscribeEntity,
            onNavigate = onNavigateEntity,
        )
    }
}

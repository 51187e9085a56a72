package org.telvara.words.ui.detail

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import org.telvara.words.engine.createDraftSignature

/**
 * After a 350 ms delay, validates each unique word in parallel and stores the results.
 * Nothing is stored if the game is gone or the draft no longer matches the signature.
 */
suspend fun validateUniqueWords(
    scope: CoroutineScope,
    uniqueWords: List<String>,
    model: WordsGameViewModel,
    signature: String,
    language: String,
) {
    delay(350)
    try {
        val results = uniqueWords.map { word ->
            scope.async {
                val state = try {
                    if (model.repository.validateWord(word, language)) ValidState.VALID else ValidState.INVALID
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A failed lookup marks only that word UNKNOWN instead of failing the whole
                    // batch.
                    ValidState.UNKNOWN
                }
                word to state
            }
        }.awaitAll()

        val current = model._uiState.value
        val currentGame = current.game
        // The draft may change during the delay or lookups; results for an outdated draft are
        // dropped so they never overwrite newer state.
        if (currentGame == null || createDraftSignature(currentGame.board, current.pendingPlacements) != signature) {
            model._uiState.update { it.copy(isValidating = false) }
            return
        }

        val map = results.toMap()
        // Any UNKNOWN result leaves validationPending true.
        val hasUnknown = map.values.any { it == ValidState.UNKNOWN }
        model._uiState.update {
            it.copy(validatedWords = map, isValidating = false, validationPending = hasUnknown)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Errors leave the words unchecked.
        model._uiState.update { it.copy(isValidating = false, validationPending = true) }
    }
}

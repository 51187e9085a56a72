/*
 * Builds a WordsGameViewModel from a WordsRepository and a SavedStateHandle, each taken from its
 * own Provider. Every get() call pulls both values and hands them to newInstance, which calls the
 * constructor; create only wraps the two providers in a new factory.
 */
package org.telvara.words.ui.detail;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.words.repository.WordsRepository;

public final class WordsGameViewModel_Factory implements Factory<WordsGameViewModel> {
  private final Provider<WordsRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public WordsGameViewModel_Factory(Provider<WordsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public WordsGameViewModel get() {
    // The repository is fetched before the saved-state handle, in the same order as the
    // constructor's parameters.
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static WordsGameViewModel_Factory create(Provider<WordsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new WordsGameViewModel_Factory(repositoryProvider, savedStateHandleProvider);
  }

  public static WordsGameViewModel newInstance(WordsRepository repository,
      SavedStateHandle savedStateHandle) {
    return new WordsGameViewModel(repository, savedStateHandle);
  }
}

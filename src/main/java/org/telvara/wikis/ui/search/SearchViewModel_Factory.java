/*
 * Builds SearchViewModel instances for Dagger from a SavedStateHandle provider and a
 * WikisRepository provider. get() pulls one value from each provider and passes both to
 * newInstance, which calls the constructor. create() is the static entry Dagger's component uses,
 * while newInstance serves callers that already hold the arguments.
 */
package org.telvara.wikis.ui.search;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public SearchViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // Because the providers are queried on each call, every get() produces a separate view model.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new SearchViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static SearchViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new SearchViewModel(savedStateHandle, repository);
  }
}

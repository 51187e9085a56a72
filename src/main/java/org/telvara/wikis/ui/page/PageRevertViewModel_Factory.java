/*
 * Builds a PageRevertViewModel for Dagger. Each get() asks the providers for a SavedStateHandle
 * and a WikisRepository and forwards them to newInstance, which invokes the constructor. create()
 * just wraps the constructor.
 */
package org.telvara.wikis.ui.page;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class PageRevertViewModel_Factory implements Factory<PageRevertViewModel> {
  /**
   * Resolved per get() call, so each new view model receives the handle supplied at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public PageRevertViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PageRevertViewModel get() {
    // The handle goes first, matching the constructor's parameter order; the two types differ, so
    // swapped arguments would not compile.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static PageRevertViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new PageRevertViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static PageRevertViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new PageRevertViewModel(savedStateHandle, repository);
  }
}

/*
 * Builds RedirectsViewModel instances for Dagger. The factory keeps two providers, and each get()
 * asks both for a value and hands them to the constructor through newInstance. Dagger's component
 * uses create() to wire the providers in, while newInstance lets a caller that already holds both
 * arguments skip the providers.
 */
package org.telvara.wikis.ui.redirects;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class RedirectsViewModel_Factory implements Factory<RedirectsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public RedirectsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RedirectsViewModel get() {
    // Both providers are read on every call, so each get() returns a new view model and none is
    // cached here.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static RedirectsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new RedirectsViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static RedirectsViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new RedirectsViewModel(savedStateHandle, repository);
  }
}

/*
 * Builds AccessTabViewModel instances for Dagger. The factory keeps a SavedStateHandle provider
 * and a WikisRepository provider, and each get() asks both for a value and passes them to the
 * constructor through newInstance. Dagger's component uses create() to wire the providers in,
 * while newInstance lets callers that already hold both arguments skip the providers.
 */
package org.telvara.wikis.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class AccessTabViewModel_Factory implements Factory<AccessTabViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public AccessTabViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccessTabViewModel get() {
    // The providers are read on every call, so each get() returns a new view model rather than a
    // cached one.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static AccessTabViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new AccessTabViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static AccessTabViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new AccessTabViewModel(savedStateHandle, repository);
  }
}

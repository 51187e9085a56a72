/*
 * Builds WikiSettingsViewModel instances for Dagger. The factory keeps a SavedStateHandle provider
 * and a WikisRepository provider, and each get() asks both for a value and passes them to the
 * constructor through newInstance. Dagger's component uses create() to wire the providers in,
 * while newInstance lets callers that already hold both arguments skip the providers.
 */
package org.telvara.wikis.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class WikiSettingsViewModel_Factory implements Factory<WikiSettingsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public WikiSettingsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WikiSettingsViewModel get() {
    // Both providers are read on every call, so each get() returns a new view model and none is
    // cached in the factory.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static WikiSettingsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new WikiSettingsViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static WikiSettingsViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new WikiSettingsViewModel(savedStateHandle, repository);
  }
}

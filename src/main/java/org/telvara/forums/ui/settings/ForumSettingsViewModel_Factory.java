/*
 * Builds ForumSettingsViewModel instances for Dagger from a SavedStateHandle provider and a
 * ForumsRepository provider. get() reads each provider once and passes both values to newInstance,
 * which calls the constructor; create() wraps the given providers in a fresh factory.
 */
package org.telvara.forums.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.forums.repository.ForumsRepository;

public final class ForumSettingsViewModel_Factory implements Factory<ForumSettingsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ForumsRepository> repositoryProvider;

  public ForumSettingsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ForumSettingsViewModel get() {
    // Nothing is cached between calls, so each get() constructs a new view model from the
    // providers' current results.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static ForumSettingsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider) {
    return new ForumSettingsViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Static, so code already holding both dependencies can build the view model without a factory
   * or providers.
   */
  public static ForumSettingsViewModel newInstance(SavedStateHandle savedStateHandle,
      ForumsRepository repository) {
    return new ForumSettingsViewModel(savedStateHandle, repository);
  }
}

/*
 * Builds TagManagerViewModel instances for Dagger from two providers, one for the SavedStateHandle
 * and one for the WikisRepository. get() draws a value from each provider on every call and passes
 * both to newInstance, so each call yields a new view model. create only wraps the providers.
 * newInstance builds directly from values that are already resolved.
 */
package org.telvara.wikis.ui.components;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class TagManagerViewModel_Factory implements Factory<TagManagerViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public TagManagerViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TagManagerViewModel get() {
    // Providers are read in constructor order, saved state first and repository second.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static TagManagerViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new TagManagerViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static TagManagerViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new TagManagerViewModel(savedStateHandle, repository);
  }
}

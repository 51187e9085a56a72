/*
 * Builds TagPagesViewModel instances for dependency injection. Each get() call draws a
 * SavedStateHandle and a WikisRepository from the two providers and passes them to newInstance,
 * which runs the view model constructor. create wraps the two providers in a factory, and
 * newInstance lets a caller that already holds both values skip the providers.
 */
package org.telvara.wikis.ui.tags;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class TagPagesViewModel_Factory implements Factory<TagPagesViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public TagPagesViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TagPagesViewModel get() {
    // Both providers are asked again on every call, so whether instances share a handle or a
    // repository depends on how those providers are scoped.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static TagPagesViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new TagPagesViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static TagPagesViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new TagPagesViewModel(savedStateHandle, repository);
  }
}

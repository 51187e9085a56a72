/*
 * Builds TagsListViewModel instances for dependency injection. Each get() call draws a
 * SavedStateHandle and a WikisRepository from the two providers and passes them to newInstance,
 * which runs the view model constructor. create wraps the providers in a factory, and newInstance
 * serves callers that already hold both values.
 */
package org.telvara.wikis.ui.tags;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class TagsListViewModel_Factory implements Factory<TagsListViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public TagsListViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TagsListViewModel get() {
    // Both providers are asked again on every call, so whether instances share a handle or a
    // repository depends on how those providers are scoped.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static TagsListViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new TagsListViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static TagsListViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new TagsListViewModel(savedStateHandle, repository);
  }
}

package org.telvara.forums.ui.forum;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.forums.repository.ForumsRepository;

/**
 * Builds a ForumViewModel from two providers. Each get() call makes a new instance, and nothing
 * is cached in this factory.
 */
public final class ForumViewModel_Factory implements Factory<ForumViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ForumsRepository> repositoryProvider;

  public ForumViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ForumViewModel get() {
    // Both providers are queried on every call, in the order the constructor takes them.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static ForumViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider) {
    return new ForumViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Lets callers that already hold the dependencies build the view model without going through
   * providers.
   */
  public static ForumViewModel newInstance(SavedStateHandle savedStateHandle,
      ForumsRepository repository) {
    return new ForumViewModel(savedStateHandle, repository);
  }
}

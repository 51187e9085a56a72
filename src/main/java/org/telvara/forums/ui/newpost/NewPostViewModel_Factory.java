/*
 * Builds NewPostViewModel instances for Dagger from two injected providers, a SavedStateHandle and
 * a ForumsRepository. get() pulls one value from each provider and hands them to newInstance,
 * which calls the constructor; create() wraps the given providers in a new factory.
 */
package org.telvara.forums.ui.newpost;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.forums.repository.ForumsRepository;

public final class NewPostViewModel_Factory implements Factory<NewPostViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ForumsRepository> repositoryProvider;

  public NewPostViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NewPostViewModel get() {
    // Providers are queried on every call, in constructor order, and nothing is cached, so each
    // get() builds a separate NewPostViewModel from whatever the providers return at that moment.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static NewPostViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider) {
    return new NewPostViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static NewPostViewModel newInstance(SavedStateHandle savedStateHandle,
      ForumsRepository repository) {
    return new NewPostViewModel(savedStateHandle, repository);
  }
}

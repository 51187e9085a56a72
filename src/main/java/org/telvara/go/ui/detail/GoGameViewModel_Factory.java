/*
 * Creates GoGameViewModel objects from a SavedStateHandle and a GoRepository. get resolves both
 * providers and passes them to newInstance, which calls the view model's constructor with the
 * arguments in the same order. create wraps the two providers for use by the dependency graph.
 */
package org.telvara.go.ui.detail;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.go.repository.GoRepository;

public final class GoGameViewModel_Factory implements Factory<GoGameViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<GoRepository> repositoryProvider;

  public GoGameViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<GoRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GoGameViewModel get() {
    // Both providers are resolved on each call and a fresh view model is constructed every time;
    // this class keeps no instance between calls.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static GoGameViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<GoRepository> repositoryProvider) {
    return new GoGameViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static GoGameViewModel newInstance(SavedStateHandle savedStateHandle,
      GoRepository repository) {
    return new GoGameViewModel(savedStateHandle, repository);
  }
}

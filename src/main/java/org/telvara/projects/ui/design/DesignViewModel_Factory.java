/*
 * Builds a DesignViewModel from a SavedStateHandle and a ProjectsRepository, each taken from its
 * provider when get() runs. create() just captures the two providers, which defers resolving them
 * to get(). newInstance() passes both values straight to the DesignViewModel constructor in that
 * order.
 */
package org.telvara.projects.ui.design;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.projects.repository.ProjectsRepository;

public final class DesignViewModel_Factory implements Factory<DesignViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ProjectsRepository> repositoryProvider;

  public DesignViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProjectsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DesignViewModel get() {
    // The SavedStateHandle is resolved before the repository, and each call yields a separate view
    // model rather than a reused one.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static DesignViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProjectsRepository> repositoryProvider) {
    return new DesignViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static DesignViewModel newInstance(SavedStateHandle savedStateHandle,
      ProjectsRepository repository) {
    return new DesignViewModel(savedStateHandle, repository);
  }
}

/*
 * Builds a DiffViewerViewModel from a SavedStateHandle and a ProjectsRepository, each fetched from
 * its provider only when get() is called. create() captures the providers without resolving them.
 * newInstance() forwards both values, state handle first and repository second, to the view model
 * constructor.
 */
package org.telvara.projects.ui.object;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.projects.repository.ProjectsRepository;

public final class DiffViewerViewModel_Factory implements Factory<DiffViewerViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ProjectsRepository> repositoryProvider;

  public DiffViewerViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProjectsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DiffViewerViewModel get() {
    // The providers are read on every call, so each view model gets whatever handle and repository
    // instances they return at that moment.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static DiffViewerViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProjectsRepository> repositoryProvider) {
    return new DiffViewerViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static DiffViewerViewModel newInstance(SavedStateHandle savedStateHandle,
      ProjectsRepository repository) {
    return new DiffViewerViewModel(savedStateHandle, repository);
  }
}

package org.telvara.projects.ui.project;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.projects.repository.ProjectsRepository;

public final class ProjectViewModel_Factory implements Factory<ProjectViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ProjectsRepository> repositoryProvider;

  public ProjectViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProjectsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProjectViewModel get() {
    // Dependencies are drawn in ProjectViewModel constructor order: the SavedStateHandle first,
    // then the repository. Each call builds a new view model.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static ProjectViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProjectsRepository> repositoryProvider) {
    return new ProjectViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * This static path skips the providers, so a caller already holding both dependencies can build
   * the view model directly.
   */
  public static ProjectViewModel newInstance(SavedStateHandle savedStateHandle,
      ProjectsRepository repository) {
    return new ProjectViewModel(savedStateHandle, repository);
  }
}

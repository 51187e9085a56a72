/*
 * Supplies ProjectSettingsViewModel to Dagger from two providers, one for the SavedStateHandle and
 * one for ProjectsRepository. Each get draws a value from both and hands them to newInstance in
 * constructor order. The public constructor and the static create are two ways to build the
 * factory itself.
 */
package org.telvara.projects.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.projects.repository.ProjectsRepository;

public final class ProjectSettingsViewModel_Factory implements Factory<ProjectSettingsViewModel> {
  /**
   * Read through a provider so the handle is fetched when get runs, not when the factory is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ProjectsRepository> repositoryProvider;

  public ProjectSettingsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProjectsRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProjectSettingsViewModel get() {
    // The handle goes first and the repository second, matching the view model's constructor; a
    // new view model results on every call.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static ProjectSettingsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProjectsRepository> repositoryProvider) {
    return new ProjectSettingsViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Static, so code already holding both dependencies can build the view model without a factory.
   */
  public static ProjectSettingsViewModel newInstance(SavedStateHandle savedStateHandle,
      ProjectsRepository repository) {
    return new ProjectSettingsViewModel(savedStateHandle, repository);
  }
}

/*
 * Builds a FindProjectsViewModel from a ProjectsRepository resolved through its provider at each
 * get(). create() stores the provider without calling it, and newInstance() is the direct
 * constructor call.
 */
package org.telvara.projects.ui.find;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.projects.repository.ProjectsRepository;

public final class FindProjectsViewModel_Factory implements Factory<FindProjectsViewModel> {
  private final Provider<ProjectsRepository> repositoryProvider;

  public FindProjectsViewModel_Factory(Provider<ProjectsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FindProjectsViewModel get() {
    // Every call produces a fresh view model, and the repository comes from whatever scope its
    // provider keeps.
    return newInstance(repositoryProvider.get());
  }

  public static FindProjectsViewModel_Factory create(
      Provider<ProjectsRepository> repositoryProvider) {
    return new FindProjectsViewModel_Factory(repositoryProvider);
  }

  public static FindProjectsViewModel newInstance(ProjectsRepository repository) {
    return new FindProjectsViewModel(repository);
  }
}

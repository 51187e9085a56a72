/*
 * Builds ProjectListViewModel for Dagger. Each get pulls a ProjectsRepository from the stored
 * provider and passes it to newInstance. The static create is another way to build the factory
 * from that provider.
 */
package org.telvara.projects.ui.projectlist;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.projects.repository.ProjectsRepository;

public final class ProjectListViewModel_Factory implements Factory<ProjectListViewModel> {
  /**
   * Kept as a provider, so each get asks it again rather than reusing one repository fixed at
   * construction.
   */
  private final Provider<ProjectsRepository> repositoryProvider;

  public ProjectListViewModel_Factory(Provider<ProjectsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProjectListViewModel get() {
    // A new view model is made on every call; nothing is cached here.
    return newInstance(repositoryProvider.get());
  }

  public static ProjectListViewModel_Factory create(
      Provider<ProjectsRepository> repositoryProvider) {
    return new ProjectListViewModel_Factory(repositoryProvider);
  }

  public static ProjectListViewModel newInstance(ProjectsRepository repository) {
    return new ProjectListViewModel(repository);
  }
}

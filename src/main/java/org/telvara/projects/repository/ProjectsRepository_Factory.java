/*
 * Builds a ProjectsRepository for Dagger from a ProjectsApi that is drawn from its provider at
 * each get(). create() only stores the provider, and newInstance() is the plain constructor call
 * that get() uses.
 */
package org.telvara.projects.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.projects.api.ProjectsApi;

public final class ProjectsRepository_Factory implements Factory<ProjectsRepository> {
  private final Provider<ProjectsApi> apiProvider;

  public ProjectsRepository_Factory(Provider<ProjectsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ProjectsRepository get() {
    // A new repository is constructed on every call, because this factory caches no instance.
    return newInstance(apiProvider.get());
  }

  public static ProjectsRepository_Factory create(Provider<ProjectsApi> apiProvider) {
    return new ProjectsRepository_Factory(apiProvider);
  }

  public static ProjectsRepository newInstance(ProjectsApi api) {
    return new ProjectsRepository(api);
  }
}

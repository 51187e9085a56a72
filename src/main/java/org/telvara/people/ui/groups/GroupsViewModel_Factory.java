/*
 * Builds GroupsViewModel instances for dependency injection. get asks the provider for a
 * repository on each call and hands it to newInstance, which runs the constructor. create only
 * wraps a provider in a new factory.
 */
package org.telvara.people.ui.groups;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.people.repository.PeopleRepository;

public final class GroupsViewModel_Factory implements Factory<GroupsViewModel> {
  private final Provider<PeopleRepository> repositoryProvider;

  public GroupsViewModel_Factory(Provider<PeopleRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GroupsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static GroupsViewModel_Factory create(Provider<PeopleRepository> repositoryProvider) {
    return new GroupsViewModel_Factory(repositoryProvider);
  }

  public static GroupsViewModel newInstance(PeopleRepository repository) {
    return new GroupsViewModel(repository);
  }
}

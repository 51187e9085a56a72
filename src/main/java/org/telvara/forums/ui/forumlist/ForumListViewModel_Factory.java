/*
 * Builds a ForumListViewModel from a ForumsRepository drawn from repositoryProvider.
 */
package org.telvara.forums.ui.forumlist;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.forums.repository.ForumsRepository;

public final class ForumListViewModel_Factory implements Factory<ForumListViewModel> {
  private final Provider<ForumsRepository> repositoryProvider;

  public ForumListViewModel_Factory(Provider<ForumsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ForumListViewModel get() {
    // The provider is resolved on each call and a new view model is returned each time.
    // newInstance skips the provider for callers that already have a repository.
    return newInstance(repositoryProvider.get());
  }

  public static ForumListViewModel_Factory create(Provider<ForumsRepository> repositoryProvider) {
    return new ForumListViewModel_Factory(repositoryProvider);
  }

  public static ForumListViewModel newInstance(ForumsRepository repository) {
    return new ForumListViewModel(repository);
  }
}

/*
 * Builds FindWikisViewModel instances for Dagger from a WikisRepository provider alone, with no
 * SavedStateHandle. get() asks the provider for a repository on each call and passes it to
 * newInstance, so each call makes a new view model. create wraps the provider without resolving
 * it.
 */
package org.telvara.wikis.ui.find;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class FindWikisViewModel_Factory implements Factory<FindWikisViewModel> {
  private final Provider<WikisRepository> repositoryProvider;

  public FindWikisViewModel_Factory(Provider<WikisRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FindWikisViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static FindWikisViewModel_Factory create(Provider<WikisRepository> repositoryProvider) {
    return new FindWikisViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds directly from an already-resolved repository, bypassing the provider.
   */
  public static FindWikisViewModel newInstance(WikisRepository repository) {
    return new FindWikisViewModel(repository);
  }
}

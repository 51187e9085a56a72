/*
 * Builds a FindForumsViewModel around a ForumsRepository taken from repositoryProvider.
 */
package org.telvara.forums.ui.find;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.forums.repository.ForumsRepository;

public final class FindForumsViewModel_Factory implements Factory<FindForumsViewModel> {
  private final Provider<ForumsRepository> repositoryProvider;

  public FindForumsViewModel_Factory(Provider<ForumsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FindForumsViewModel get() {
    // Every call resolves the provider again and creates a fresh view model. newInstance does the
    // same construction step for callers that already hold a repository.
    return newInstance(repositoryProvider.get());
  }

  public static FindForumsViewModel_Factory create(Provider<ForumsRepository> repositoryProvider) {
    return new FindForumsViewModel_Factory(repositoryProvider);
  }

  public static FindForumsViewModel newInstance(ForumsRepository repository) {
    return new FindForumsViewModel(repository);
  }
}

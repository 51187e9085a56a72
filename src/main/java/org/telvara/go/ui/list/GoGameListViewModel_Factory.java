/*
 * Creates GoGameListViewModel objects: get resolves a GoRepository from repoProvider, and
 * newInstance passes it to the view model's constructor; create wraps the provider.
 */
package org.telvara.go.ui.list;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.go.repository.GoRepository;

public final class GoGameListViewModel_Factory implements Factory<GoGameListViewModel> {
  private final Provider<GoRepository> repoProvider;

  public GoGameListViewModel_Factory(Provider<GoRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GoGameListViewModel get() {
    // A new view model is built on every get call; this class keeps no instance.
    return newInstance(repoProvider.get());
  }

  public static GoGameListViewModel_Factory create(Provider<GoRepository> repoProvider) {
    return new GoGameListViewModel_Factory(repoProvider);
  }

  public static GoGameListViewModel newInstance(GoRepository repo) {
    return new GoGameListViewModel(repo);
  }
}

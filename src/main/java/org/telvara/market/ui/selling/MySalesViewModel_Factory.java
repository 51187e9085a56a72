/*
 * Builds MySalesViewModel objects, each from one repository taken from the stored provider. get()
 * queries the provider once per call and passes the result to newInstance, which calls the
 * constructor directly. create() wraps a provider in a new factory.
 */
package org.telvara.market.ui.selling;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class MySalesViewModel_Factory implements Factory<MySalesViewModel> {
  private final Provider<MarketRepository> repoProvider;

  public MySalesViewModel_Factory(Provider<MarketRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public MySalesViewModel get() {
    // No instance is cached here, so each call yields a new view model.
    return newInstance(repoProvider.get());
  }

  public static MySalesViewModel_Factory create(Provider<MarketRepository> repoProvider) {
    return new MySalesViewModel_Factory(repoProvider);
  }

  public static MySalesViewModel newInstance(MarketRepository repo) {
    return new MySalesViewModel(repo);
  }
}

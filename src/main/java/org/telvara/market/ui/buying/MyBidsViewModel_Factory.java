/*
 * Builds MyBidsViewModel instances for injection by taking a MarketRepository from the held
 * provider on each get call and passing it to the constructor.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class MyBidsViewModel_Factory implements Factory<MyBidsViewModel> {
  private final Provider<MarketRepository> repositoryProvider;

  public MyBidsViewModel_Factory(Provider<MarketRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MyBidsViewModel get() {
    // Each call asks the provider again and builds a new view model, so no view model is kept
    // here.
    return newInstance(repositoryProvider.get());
  }

  public static MyBidsViewModel_Factory create(Provider<MarketRepository> repositoryProvider) {
    return new MyBidsViewModel_Factory(repositoryProvider);
  }

  public static MyBidsViewModel newInstance(MarketRepository repository) {
    return new MyBidsViewModel(repository);
  }
}

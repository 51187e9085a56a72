/*
 * Creates MyPurchasesViewModel for injection by taking a MarketRepository from the stored provider
 * and handing it to the view model's constructor. create and newInstance are static entry points
 * that lead to the same steps.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class MyPurchasesViewModel_Factory implements Factory<MyPurchasesViewModel> {
  private final Provider<MarketRepository> repositoryProvider;

  public MyPurchasesViewModel_Factory(Provider<MarketRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MyPurchasesViewModel get() {
    // A fresh view model is built on every get call.
    return newInstance(repositoryProvider.get());
  }

  public static MyPurchasesViewModel_Factory create(
      Provider<MarketRepository> repositoryProvider) {
    return new MyPurchasesViewModel_Factory(repositoryProvider);
  }

  public static MyPurchasesViewModel newInstance(MarketRepository repository) {
    return new MyPurchasesViewModel(repository);
  }
}

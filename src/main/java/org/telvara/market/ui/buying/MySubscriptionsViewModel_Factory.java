/*
 * Produces MySubscriptionsViewModel objects on demand. get fetches a MarketRepository from the
 * held provider and calls newInstance, which runs the constructor, and create just wraps a
 * provider in a new factory.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class MySubscriptionsViewModel_Factory implements Factory<MySubscriptionsViewModel> {
  private final Provider<MarketRepository> repositoryProvider;

  public MySubscriptionsViewModel_Factory(Provider<MarketRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MySubscriptionsViewModel get() {
    // Nothing is cached, so each get yields a distinct view model instance.
    return newInstance(repositoryProvider.get());
  }

  public static MySubscriptionsViewModel_Factory create(
      Provider<MarketRepository> repositoryProvider) {
    return new MySubscriptionsViewModel_Factory(repositoryProvider);
  }

  public static MySubscriptionsViewModel newInstance(MarketRepository repository) {
    return new MySubscriptionsViewModel(repository);
  }
}

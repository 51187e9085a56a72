/*
 * Builds MySubscribersViewModel objects from a single repository provider. Each get() call takes
 * one repository from the provider and forwards it to newInstance, which calls the constructor.
 * create() wraps a provider in a new factory, and newInstance lets a caller that already holds a
 * repository skip the provider.
 */
package org.telvara.market.ui.selling;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class MySubscribersViewModel_Factory implements Factory<MySubscribersViewModel> {
  private final Provider<MarketRepository> repoProvider;

  public MySubscribersViewModel_Factory(Provider<MarketRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public MySubscribersViewModel get() {
    // The factory keeps no view model between calls.
    return newInstance(repoProvider.get());
  }

  public static MySubscribersViewModel_Factory create(Provider<MarketRepository> repoProvider) {
    return new MySubscribersViewModel_Factory(repoProvider);
  }

  public static MySubscribersViewModel newInstance(MarketRepository repo) {
    return new MySubscribersViewModel(repo);
  }
}

/*
 * Provides SellerSettingsViewModel objects to Dagger by taking a MarketRepository from the stored
 * provider and passing it to newInstance; create and newInstance are static shortcuts for building
 * the factory or the view model.
 */
package org.telvara.market.ui.account;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class SellerSettingsViewModel_Factory implements Factory<SellerSettingsViewModel> {
  private final Provider<MarketRepository> repoProvider;

  public SellerSettingsViewModel_Factory(Provider<MarketRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SellerSettingsViewModel get() {
    // A fresh view model is made on every call.
    return newInstance(repoProvider.get());
  }

  public static SellerSettingsViewModel_Factory create(Provider<MarketRepository> repoProvider) {
    return new SellerSettingsViewModel_Factory(repoProvider);
  }

  public static SellerSettingsViewModel newInstance(MarketRepository repo) {
    return new SellerSettingsViewModel(repo);
  }
}

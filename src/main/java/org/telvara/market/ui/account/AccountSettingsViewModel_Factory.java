/*
 * Supplies AccountSettingsViewModel objects to Dagger, taking a MarketRepository from the held
 * provider at each get() call and handing it to newInstance.
 */
package org.telvara.market.ui.account;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.repository.MarketRepository;

public final class AccountSettingsViewModel_Factory implements Factory<AccountSettingsViewModel> {
  private final Provider<MarketRepository> repoProvider;

  public AccountSettingsViewModel_Factory(Provider<MarketRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public AccountSettingsViewModel get() {
    // A new view model is built on every call; whether the repository object is shared between
    // them depends on how the provider was bound.
    return newInstance(repoProvider.get());
  }

  public static AccountSettingsViewModel_Factory create(Provider<MarketRepository> repoProvider) {
    return new AccountSettingsViewModel_Factory(repoProvider);
  }

  public static AccountSettingsViewModel newInstance(MarketRepository repo) {
    return new AccountSettingsViewModel(repo);
  }
}

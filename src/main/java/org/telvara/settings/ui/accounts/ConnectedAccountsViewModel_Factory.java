/*
 * Creates ConnectedAccountsViewModel objects for Dagger from one ConnectedAccountsApi provider.
 * get() reads the provider on each call and hands the result to newInstance, the static wrapper
 * around the constructor. Code that already holds an api instance can call newInstance directly.
 * create only wraps a provider in a new factory.
 */
package org.telvara.settings.ui.accounts;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.ConnectedAccountsApi;

public final class ConnectedAccountsViewModel_Factory implements Factory<ConnectedAccountsViewModel> {
  private final Provider<ConnectedAccountsApi> apiProvider;

  public ConnectedAccountsViewModel_Factory(Provider<ConnectedAccountsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ConnectedAccountsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static ConnectedAccountsViewModel_Factory create(
      Provider<ConnectedAccountsApi> apiProvider) {
    return new ConnectedAccountsViewModel_Factory(apiProvider);
  }

  public static ConnectedAccountsViewModel newInstance(ConnectedAccountsApi api) {
    return new ConnectedAccountsViewModel(api);
  }
}

/*
 * Supplies a ConnectedAccountsApi to the dependency graph. get() resolves a Retrofit from the
 * stored provider and hands it to provideConnectedAccountsApi, which delegates to
 * ConnectedAccountsApiModule.INSTANCE and null-checks what comes back.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ConnectedAccountsApiModule_ProvideConnectedAccountsApiFactory implements Factory<ConnectedAccountsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ConnectedAccountsApiModule_ProvideConnectedAccountsApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConnectedAccountsApi get() {
    return provideConnectedAccountsApi(retrofitProvider.get());
  }

  public static ConnectedAccountsApiModule_ProvideConnectedAccountsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ConnectedAccountsApiModule_ProvideConnectedAccountsApiFactory(retrofitProvider);
  }

  /**
   * Static entry point that needs no provider. checkNotNullFromProvides throws
   * NullPointerException if the module returns null, so callers never receive null.
   */
  public static ConnectedAccountsApi provideConnectedAccountsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ConnectedAccountsApiModule.INSTANCE.provideConnectedAccountsApi(retrofit));
  }
}

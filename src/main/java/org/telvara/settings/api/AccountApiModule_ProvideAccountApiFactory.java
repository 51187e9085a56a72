/*
 * Supplies an AccountApi to the dependency graph. get() takes a Retrofit from retrofitProvider and
 * passes it to the static provideAccountApi, which calls AccountApiModule.INSTANCE and rejects a
 * null result.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AccountApiModule_ProvideAccountApiFactory implements Factory<AccountApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AccountApiModule_ProvideAccountApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AccountApi get() {
    // Nothing is cached here, so each call fetches a Retrofit again and runs the module method
    // again.
    return provideAccountApi(retrofitProvider.get());
  }

  public static AccountApiModule_ProvideAccountApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AccountApiModule_ProvideAccountApiFactory(retrofitProvider);
  }

  public static AccountApi provideAccountApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AccountApiModule.INSTANCE.provideAccountApi(retrofit));
  }
}

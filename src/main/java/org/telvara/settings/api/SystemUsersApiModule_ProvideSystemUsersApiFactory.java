/*
 * Supplies a SystemUsersApi to the dependency graph. get() resolves a Retrofit, and
 * provideSystemUsersApi obtains the api from SystemUsersApiModule.INSTANCE, rejecting a null
 * result with an exception.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SystemUsersApiModule_ProvideSystemUsersApiFactory implements Factory<SystemUsersApi> {
  private final Provider<Retrofit> retrofitProvider;

  public SystemUsersApiModule_ProvideSystemUsersApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SystemUsersApi get() {
    return provideSystemUsersApi(retrofitProvider.get());
  }

  public static SystemUsersApiModule_ProvideSystemUsersApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new SystemUsersApiModule_ProvideSystemUsersApiFactory(retrofitProvider);
  }

  public static SystemUsersApi provideSystemUsersApi(Retrofit retrofit) {
    // Static path for callers holding a Retrofit. A null from the module becomes
    // NullPointerException rather than an injected null.
    return Preconditions.checkNotNullFromProvides(SystemUsersApiModule.INSTANCE.provideSystemUsersApi(retrofit));
  }
}

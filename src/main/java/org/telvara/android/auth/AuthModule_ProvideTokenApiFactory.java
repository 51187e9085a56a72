/*
 * Creates the TokenApi by passing the Retrofit from its provider to
 * AuthModule.INSTANCE.provideTokenApi, and throws if that returns null.
 */
package org.telvara.android.auth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AuthModule_ProvideTokenApiFactory implements Factory<TokenApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AuthModule_ProvideTokenApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Each call does a fresh Retrofit lookup; this factory keeps no instance of its own.
   */
  @Override
  public TokenApi get() {
    return provideTokenApi(retrofitProvider.get());
  }

  public static AuthModule_ProvideTokenApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AuthModule_ProvideTokenApiFactory(retrofitProvider);
  }

  public static TokenApi provideTokenApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideTokenApi(retrofit));
  }
}

/*
 * Supplies a TokensApi to the dependency graph. get() fetches a Retrofit from retrofitProvider and
 * passes it to provideTokensApi, which calls TokensApiModule.INSTANCE and null-checks the result.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class TokensApiModule_ProvideTokensApiFactory implements Factory<TokensApi> {
  private final Provider<Retrofit> retrofitProvider;

  public TokensApiModule_ProvideTokensApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TokensApi get() {
    // Each call queries the provider and runs the module method again, because no result is
    // stored.
    return provideTokensApi(retrofitProvider.get());
  }

  public static TokensApiModule_ProvideTokensApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new TokensApiModule_ProvideTokensApiFactory(retrofitProvider);
  }

  public static TokensApi provideTokensApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(TokensApiModule.INSTANCE.provideTokensApi(retrofit));
  }
}

/*
 * Supplies the MarketApi binding: get resolves a Retrofit and passes it to the static
 * provideMarketApi, which delegates to the market AppModule singleton.
 */
package org.telvara.market.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.market.api.MarketApi;

import retrofit2.Retrofit;

public final class AppModule_ProvideMarketApiFactory implements Factory<MarketApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideMarketApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MarketApi get() {
    return provideMarketApi(retrofitProvider.get());
  }

  public static AppModule_ProvideMarketApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideMarketApiFactory(retrofitProvider);
  }

  public static MarketApi provideMarketApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws when the module method returns null, so a missing MarketApi
    // fails here rather than at a later call site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMarketApi(retrofit));
  }
}

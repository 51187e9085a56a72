package org.telvara.market.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.api.MarketApi;

public final class MarketRepository_Factory implements Factory<MarketRepository> {
  private final Provider<MarketApi> apiProvider;

  public MarketRepository_Factory(Provider<MarketApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public MarketRepository get() {
    return newInstance(apiProvider.get());
  }

  public static MarketRepository_Factory create(Provider<MarketApi> apiProvider) {
    return new MarketRepository_Factory(apiProvider);
  }

  public static MarketRepository newInstance(MarketApi api) {
    return new MarketRepository(api);
  }
}

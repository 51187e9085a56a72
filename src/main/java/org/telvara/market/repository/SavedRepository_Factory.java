/*
 * Builds SavedRepository instances for Dagger: get() takes a MarketApi from the stored provider on
 * each call and passes it to newInstance, while create and newInstance let callers build the
 * factory or the repository directly.
 */
package org.telvara.market.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.market.api.MarketApi;

public final class SavedRepository_Factory implements Factory<SavedRepository> {
  private final Provider<MarketApi> apiProvider;

  public SavedRepository_Factory(Provider<MarketApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SavedRepository get() {
    return newInstance(apiProvider.get());
  }

  public static SavedRepository_Factory create(Provider<MarketApi> apiProvider) {
    return new SavedRepository_Factory(apiProvider);
  }

  public static SavedRepository newInstance(MarketApi api) {
    return new SavedRepository(api);
  }
}

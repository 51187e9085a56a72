/*
 * Creates FeedsRepository objects for injection: get resolves a FeedsApi from its provider and
 * passes it to newInstance, which calls the constructor directly, so each call yields a new
 * repository unless the component scopes the binding.
 */
package org.telvara.feeds.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.feeds.api.FeedsApi;

public final class FeedsRepository_Factory implements Factory<FeedsRepository> {
  private final Provider<FeedsApi> apiProvider;

  public FeedsRepository_Factory(Provider<FeedsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FeedsRepository get() {
    return newInstance(apiProvider.get());
  }

  public static FeedsRepository_Factory create(Provider<FeedsApi> apiProvider) {
    return new FeedsRepository_Factory(apiProvider);
  }

  public static FeedsRepository newInstance(FeedsApi api) {
    return new FeedsRepository(api);
  }
}

/*
 * Creates GoRepository objects: get resolves a GoApi from apiProvider, and newInstance calls the
 * GoRepository constructor with it.
 */
package org.telvara.go.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.go.api.GoApi;

public final class GoRepository_Factory implements Factory<GoRepository> {
  private final Provider<GoApi> apiProvider;

  public GoRepository_Factory(Provider<GoApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public GoRepository get() {
    // Nothing is cached here, so each get call constructs a new GoRepository.
    return newInstance(apiProvider.get());
  }

  public static GoRepository_Factory create(Provider<GoApi> apiProvider) {
    return new GoRepository_Factory(apiProvider);
  }

  public static GoRepository newInstance(GoApi api) {
    return new GoRepository(api);
  }
}

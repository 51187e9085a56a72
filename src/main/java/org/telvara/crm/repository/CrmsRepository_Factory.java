/*
 * Builds a CrmsRepository from a CrmsApi provider: get takes an API from the provider on each call
 * and hands it to newInstance, which calls the constructor directly.
 */
package org.telvara.crm.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.crm.api.CrmsApi;

public final class CrmsRepository_Factory implements Factory<CrmsRepository> {
  private final Provider<CrmsApi> apiProvider;

  public CrmsRepository_Factory(Provider<CrmsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CrmsRepository get() {
    return newInstance(apiProvider.get());
  }

  public static CrmsRepository_Factory create(Provider<CrmsApi> apiProvider) {
    return new CrmsRepository_Factory(apiProvider);
  }

  /**
   * Lets a caller that already holds a CrmsApi build a repository without going through a
   * provider.
   */
  public static CrmsRepository newInstance(CrmsApi api) {
    return new CrmsRepository(api);
  }
}

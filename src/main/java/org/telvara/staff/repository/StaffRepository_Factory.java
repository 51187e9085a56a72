/*
 * Builds StaffRepository objects for Dagger. get takes a StaffApi from the injected provider and
 * passes it to newInstance, so each get call constructs a separate repository.
 */
package org.telvara.staff.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.api.StaffApi;

public final class StaffRepository_Factory implements Factory<StaffRepository> {
  private final Provider<StaffApi> apiProvider;

  public StaffRepository_Factory(Provider<StaffApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public StaffRepository get() {
    // The provider is asked on every call rather than once at construction, so the StaffApi
    // binding alone decides whether repositories share an API instance.
    return newInstance(apiProvider.get());
  }

  public static StaffRepository_Factory create(Provider<StaffApi> apiProvider) {
    return new StaffRepository_Factory(apiProvider);
  }

  public static StaffRepository newInstance(StaffApi api) {
    return new StaffRepository(api);
  }
}

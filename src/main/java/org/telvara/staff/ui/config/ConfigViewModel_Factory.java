/*
 * Builds ConfigViewModel objects for Dagger: get() asks the stored provider for a StaffRepository
 * on each call and passes it to newInstance, which constructs a new view model, so no two calls
 * return the same instance.
 */
package org.telvara.staff.ui.config;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.staff.repository.StaffRepository;

public final class ConfigViewModel_Factory implements Factory<ConfigViewModel> {
  private final Provider<StaffRepository> repoProvider;

  public ConfigViewModel_Factory(Provider<StaffRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ConfigViewModel get() {
    // Whether successive calls share one repository depends on how the injected provider is
    // scoped, not on this factory.
    return newInstance(repoProvider.get());
  }

  public static ConfigViewModel_Factory create(Provider<StaffRepository> repoProvider) {
    return new ConfigViewModel_Factory(repoProvider);
  }

  public static ConfigViewModel newInstance(StaffRepository repo) {
    return new ConfigViewModel(repo);
  }
}

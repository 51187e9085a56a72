/*
 * Builds SystemSettingsViewModel objects for Dagger from a SystemSettingsApi provider. create()
 * and the constructor only store the provider, and every get() resolves it and passes the api to
 * newInstance.
 */
package org.telvara.settings.ui.systemsettings;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.SystemSettingsApi;

public final class SystemSettingsViewModel_Factory implements Factory<SystemSettingsViewModel> {
  private final Provider<SystemSettingsApi> apiProvider;

  public SystemSettingsViewModel_Factory(Provider<SystemSettingsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SystemSettingsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static SystemSettingsViewModel_Factory create(Provider<SystemSettingsApi> apiProvider) {
    return new SystemSettingsViewModel_Factory(apiProvider);
  }

  /**
   * Calls the constructor directly with an api that is already resolved, bypassing the provider.
   */
  public static SystemSettingsViewModel newInstance(SystemSettingsApi api) {
    return new SystemSettingsViewModel(api);
  }
}

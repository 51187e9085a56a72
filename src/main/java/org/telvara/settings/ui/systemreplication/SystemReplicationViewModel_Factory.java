/*
 * Builds SystemReplicationViewModel objects for Dagger. The constructor and create() only keep the
 * SystemReplicationApi and SettingsStepUpClient providers. Each get() then resolves both and
 * passes them to newInstance, which calls the view model's constructor.
 */
package org.telvara.settings.ui.systemreplication;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.SystemReplicationApi;
import org.telvara.settings.ui.login.SettingsStepUpClient;

public final class SystemReplicationViewModel_Factory implements Factory<SystemReplicationViewModel> {
  private final Provider<SystemReplicationApi> apiProvider;

  private final Provider<SettingsStepUpClient> stepUpClientProvider;

  public SystemReplicationViewModel_Factory(Provider<SystemReplicationApi> apiProvider,
      Provider<SettingsStepUpClient> stepUpClientProvider) {
    this.apiProvider = apiProvider;
    this.stepUpClientProvider = stepUpClientProvider;
  }

  @Override
  public SystemReplicationViewModel get() {
    // Both providers are asked on every call, the api first and then the step-up client, in
    // constructor-argument order.
    return newInstance(apiProvider.get(), stepUpClientProvider.get());
  }

  public static SystemReplicationViewModel_Factory create(
      Provider<SystemReplicationApi> apiProvider,
      Provider<SettingsStepUpClient> stepUpClientProvider) {
    return new SystemReplicationViewModel_Factory(apiProvider, stepUpClientProvider);
  }

  /**
   * Static entry point that builds the view model straight from ready dependencies, with no
   * providers involved.
   */
  public static SystemReplicationViewModel newInstance(SystemReplicationApi api,
      SettingsStepUpClient stepUpClient) {
    return new SystemReplicationViewModel(api, stepUpClient);
  }
}

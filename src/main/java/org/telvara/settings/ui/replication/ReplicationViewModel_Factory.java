/*
 * Builds ReplicationViewModel objects for Dagger. The constructor and create() only store the
 * ReplicationApi and SettingsStepUpClient providers, and nothing is resolved until get() runs.
 * Each get() asks both providers for a value and passes them to newInstance, which calls the view
 * model's constructor.
 */
package org.telvara.settings.ui.replication;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.ReplicationApi;
import org.telvara.settings.ui.login.SettingsStepUpClient;

public final class ReplicationViewModel_Factory implements Factory<ReplicationViewModel> {
  private final Provider<ReplicationApi> apiProvider;

  private final Provider<SettingsStepUpClient> stepUpClientProvider;

  public ReplicationViewModel_Factory(Provider<ReplicationApi> apiProvider,
      Provider<SettingsStepUpClient> stepUpClientProvider) {
    this.apiProvider = apiProvider;
    this.stepUpClientProvider = stepUpClientProvider;
  }

  @Override
  public ReplicationViewModel get() {
    // Both providers are asked on every call, the api first and then the step-up client; whether
    // they return new objects depends on their own bindings.
    return newInstance(apiProvider.get(), stepUpClientProvider.get());
  }

  public static ReplicationViewModel_Factory create(Provider<ReplicationApi> apiProvider,
      Provider<SettingsStepUpClient> stepUpClientProvider) {
    return new ReplicationViewModel_Factory(apiProvider, stepUpClientProvider);
  }

  public static ReplicationViewModel newInstance(ReplicationApi api,
      SettingsStepUpClient stepUpClient) {
    return new ReplicationViewModel(api, stepUpClient);
  }
}

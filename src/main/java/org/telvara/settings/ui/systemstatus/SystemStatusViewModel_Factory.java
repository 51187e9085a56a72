/*
 * Supplies SystemStatusViewModel objects through Dagger's Factory interface. get() asks the held
 * provider for a SystemStatusApi and hands it to newInstance, which calls the constructor.
 */
package org.telvara.settings.ui.systemstatus;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.SystemStatusApi;

public final class SystemStatusViewModel_Factory implements Factory<SystemStatusViewModel> {
  private final Provider<SystemStatusApi> apiProvider;

  public SystemStatusViewModel_Factory(Provider<SystemStatusApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SystemStatusViewModel get() {
    // Each call asks the provider again and returns a fresh view model, because this class keeps
    // no cached instance.
    return newInstance(apiProvider.get());
  }

  public static SystemStatusViewModel_Factory create(Provider<SystemStatusApi> apiProvider) {
    return new SystemStatusViewModel_Factory(apiProvider);
  }

  public static SystemStatusViewModel newInstance(SystemStatusApi api) {
    return new SystemStatusViewModel(api);
  }
}

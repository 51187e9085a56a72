/*
 * Builds SystemDocumentsViewModel objects for Dagger. The factory stores one SystemDocumentsApi
 * provider and hands its value to newInstance, which calls the constructor.
 */
package org.telvara.settings.ui.systemdocuments;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.SystemDocumentsApi;

public final class SystemDocumentsViewModel_Factory implements Factory<SystemDocumentsViewModel> {
  private final Provider<SystemDocumentsApi> apiProvider;

  public SystemDocumentsViewModel_Factory(Provider<SystemDocumentsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SystemDocumentsViewModel get() {
    // The provider is asked on every get(), so the view model receives whatever the
    // SystemDocumentsApi binding yields at that call.
    return newInstance(apiProvider.get());
  }

  public static SystemDocumentsViewModel_Factory create(
      Provider<SystemDocumentsApi> apiProvider) {
    return new SystemDocumentsViewModel_Factory(apiProvider);
  }

  public static SystemDocumentsViewModel newInstance(SystemDocumentsApi api) {
    return new SystemDocumentsViewModel(api);
  }
}

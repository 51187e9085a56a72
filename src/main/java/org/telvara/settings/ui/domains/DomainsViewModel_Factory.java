/*
 * Builds DomainsViewModel objects for Dagger from a single DomainsApi provider. get() reads the
 * provider per call and hands the api to newInstance, which calls the constructor. create wraps a
 * provider, and newInstance accepts an api directly.
 */
package org.telvara.settings.ui.domains;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.DomainsApi;

public final class DomainsViewModel_Factory implements Factory<DomainsViewModel> {
  private final Provider<DomainsApi> apiProvider;

  public DomainsViewModel_Factory(Provider<DomainsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DomainsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static DomainsViewModel_Factory create(Provider<DomainsApi> apiProvider) {
    return new DomainsViewModel_Factory(apiProvider);
  }

  public static DomainsViewModel newInstance(DomainsApi api) {
    return new DomainsViewModel(api);
  }
}

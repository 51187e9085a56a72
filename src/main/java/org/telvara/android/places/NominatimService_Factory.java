/*
 * Builds NominatimService instances for Dagger from a Provider<OkHttpClient>. get() asks the
 * provider for a client on every call and passes it to the constructor, so whether clients are
 * shared depends on how that provider is scoped.
 */
package org.telvara.android.places;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NominatimService_Factory implements Factory<NominatimService> {
  private final Provider<OkHttpClient> clientProvider;

  public NominatimService_Factory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public NominatimService get() {
    return newInstance(clientProvider.get());
  }

  public static NominatimService_Factory create(Provider<OkHttpClient> clientProvider) {
    return new NominatimService_Factory(clientProvider);
  }

  /**
   * Callers that already hold a client can use this to build the service without a factory
   * instance.
   */
  public static NominatimService newInstance(OkHttpClient client) {
    return new NominatimService(client);
  }
}

/*
 * Supplies a DomainsApi to the dependency graph. get() resolves a Retrofit, and provideDomainsApi
 * builds the result through DomainsApiModule.INSTANCE, failing fast if that method returns null.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DomainsApiModule_ProvideDomainsApiFactory implements Factory<DomainsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public DomainsApiModule_ProvideDomainsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DomainsApi get() {
    return provideDomainsApi(retrofitProvider.get());
  }

  public static DomainsApiModule_ProvideDomainsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new DomainsApiModule_ProvideDomainsApiFactory(retrofitProvider);
  }

  /**
   * Callers holding a Retrofit can use this directly. The null check throws NullPointerException
   * rather than letting null reach an injection site.
   */
  public static DomainsApi provideDomainsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(DomainsApiModule.INSTANCE.provideDomainsApi(retrofit));
  }
}

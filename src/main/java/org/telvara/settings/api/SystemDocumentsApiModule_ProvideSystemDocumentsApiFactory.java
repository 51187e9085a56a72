/*
 * Supplies a SystemDocumentsApi to the dependency graph. get() resolves a Retrofit from
 * retrofitProvider and passes it to provideSystemDocumentsApi, which delegates to
 * SystemDocumentsApiModule.INSTANCE and null-checks the returned api.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SystemDocumentsApiModule_ProvideSystemDocumentsApiFactory implements Factory<SystemDocumentsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public SystemDocumentsApiModule_ProvideSystemDocumentsApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SystemDocumentsApi get() {
    // No instance is stored, so every call queries the provider and the module afresh.
    return provideSystemDocumentsApi(retrofitProvider.get());
  }

  public static SystemDocumentsApiModule_ProvideSystemDocumentsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new SystemDocumentsApiModule_ProvideSystemDocumentsApiFactory(retrofitProvider);
  }

  public static SystemDocumentsApi provideSystemDocumentsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(SystemDocumentsApiModule.INSTANCE.provideSystemDocumentsApi(retrofit));
  }
}

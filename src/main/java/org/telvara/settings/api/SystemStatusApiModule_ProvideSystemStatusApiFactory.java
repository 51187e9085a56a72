/*
 * Supplies a SystemStatusApi to the dependency graph. get() pulls a Retrofit from retrofitProvider
 * and forwards it to provideSystemStatusApi, which builds the api through
 * SystemStatusApiModule.INSTANCE and throws on null.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SystemStatusApiModule_ProvideSystemStatusApiFactory implements Factory<SystemStatusApi> {
  private final Provider<Retrofit> retrofitProvider;

  public SystemStatusApiModule_ProvideSystemStatusApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SystemStatusApi get() {
    // The provider is resolved again on each call, since nothing here caches the Retrofit or the
    // api.
    return provideSystemStatusApi(retrofitProvider.get());
  }

  public static SystemStatusApiModule_ProvideSystemStatusApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new SystemStatusApiModule_ProvideSystemStatusApiFactory(retrofitProvider);
  }

  public static SystemStatusApi provideSystemStatusApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(SystemStatusApiModule.INSTANCE.provideSystemStatusApi(retrofit));
  }
}

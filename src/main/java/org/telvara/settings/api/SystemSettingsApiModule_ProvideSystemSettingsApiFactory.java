/*
 * Supplies a SystemSettingsApi to the dependency graph. get() resolves a Retrofit from the stored
 * provider and calls provideSystemSettingsApi, which delegates to SystemSettingsApiModule.INSTANCE
 * and refuses to return null.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SystemSettingsApiModule_ProvideSystemSettingsApiFactory implements Factory<SystemSettingsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public SystemSettingsApiModule_ProvideSystemSettingsApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SystemSettingsApi get() {
    return provideSystemSettingsApi(retrofitProvider.get());
  }

  public static SystemSettingsApiModule_ProvideSystemSettingsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new SystemSettingsApiModule_ProvideSystemSettingsApiFactory(retrofitProvider);
  }

  /**
   * Can be called without any provider when a Retrofit is already at hand; the null check still
   * applies.
   */
  public static SystemSettingsApi provideSystemSettingsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(SystemSettingsApiModule.INSTANCE.provideSystemSettingsApi(retrofit));
  }
}

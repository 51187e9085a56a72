/*
 * Supplies a SystemReplicationApi to the dependency graph. get() obtains a Retrofit and hands it
 * to provideSystemReplicationApi. That method calls SystemReplicationApiModule.INSTANCE and
 * converts a null result into an exception.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SystemReplicationApiModule_ProvideSystemReplicationApiFactory implements Factory<SystemReplicationApi> {
  private final Provider<Retrofit> retrofitProvider;

  public SystemReplicationApiModule_ProvideSystemReplicationApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SystemReplicationApi get() {
    return provideSystemReplicationApi(retrofitProvider.get());
  }

  /**
   * Equivalent to calling the constructor; it gives callers a static way to build the factory.
   */
  public static SystemReplicationApiModule_ProvideSystemReplicationApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new SystemReplicationApiModule_ProvideSystemReplicationApiFactory(retrofitProvider);
  }

  public static SystemReplicationApi provideSystemReplicationApi(Retrofit retrofit) {
    // The module's return value passes through unchanged unless it is null, in which case
    // NullPointerException is thrown.
    return Preconditions.checkNotNullFromProvides(SystemReplicationApiModule.INSTANCE.provideSystemReplicationApi(retrofit));
  }
}

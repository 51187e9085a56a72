/*
 * Supplies a ReplicationApi to the dependency graph. get() resolves a Retrofit and calls
 * provideReplicationApi, which delegates to ReplicationApiModule.INSTANCE and null-checks the
 * result before returning it.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ReplicationApiModule_ProvideReplicationApiFactory implements Factory<ReplicationApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ReplicationApiModule_ProvideReplicationApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ReplicationApi get() {
    // Whether repeated calls share a Retrofit depends on how retrofitProvider is bound, not on
    // this class.
    return provideReplicationApi(retrofitProvider.get());
  }

  public static ReplicationApiModule_ProvideReplicationApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ReplicationApiModule_ProvideReplicationApiFactory(retrofitProvider);
  }

  public static ReplicationApi provideReplicationApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ReplicationApiModule.INSTANCE.provideReplicationApi(retrofit));
  }
}

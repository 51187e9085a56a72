/*
 * Adapts AppModule's PeopleApi method to Dagger's Factory interface. get() pulls a Retrofit from
 * the injected provider and passes it to the static providePeopleApi, which delegates to the
 * AppModule singleton.
 */
package org.telvara.people.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.people.api.PeopleApi;

import retrofit2.Retrofit;

/**
 * Provides the {@link PeopleApi} instance from the {@link Retrofit} client.
 */
public final class AppModule_ProvidePeopleApiFactory implements Factory<PeopleApi> {
  /**
   * Resolved again on every get() call, so this factory keeps no PeopleApi of its own.
   */
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvidePeopleApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PeopleApi get() {
    return providePeopleApi(retrofitProvider.get());
  }

  public static AppModule_ProvidePeopleApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvidePeopleApiFactory(retrofitProvider);
  }

  public static PeopleApi providePeopleApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // API never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePeopleApi(retrofit));
  }
}

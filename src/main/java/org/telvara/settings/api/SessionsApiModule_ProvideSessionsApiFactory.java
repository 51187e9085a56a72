/*
 * Supplies a SessionsApi to the dependency graph. get() fetches a Retrofit from retrofitProvider,
 * and provideSessionsApi turns it into the api through SessionsApiModule.INSTANCE, rejecting null.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SessionsApiModule_ProvideSessionsApiFactory implements Factory<SessionsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public SessionsApiModule_ProvideSessionsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SessionsApi get() {
    return provideSessionsApi(retrofitProvider.get());
  }

  public static SessionsApiModule_ProvideSessionsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new SessionsApiModule_ProvideSessionsApiFactory(retrofitProvider);
  }

  public static SessionsApi provideSessionsApi(Retrofit retrofit) {
    // A null return from the module raises NullPointerException here instead of surfacing later in
    // a consumer.
    return Preconditions.checkNotNullFromProvides(SessionsApiModule.INSTANCE.provideSessionsApi(retrofit));
  }
}

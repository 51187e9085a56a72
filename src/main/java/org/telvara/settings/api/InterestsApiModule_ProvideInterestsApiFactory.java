/*
 * Supplies an InterestsApi to the dependency graph. get() draws a Retrofit from retrofitProvider
 * and passes it to provideInterestsApi, which asks InterestsApiModule.INSTANCE for the api and
 * refuses a null answer.
 */
package org.telvara.settings.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class InterestsApiModule_ProvideInterestsApiFactory implements Factory<InterestsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public InterestsApiModule_ProvideInterestsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public InterestsApi get() {
    // Each invocation resolves the provider and calls the module again, since no result is stored
    // in a field.
    return provideInterestsApi(retrofitProvider.get());
  }

  public static InterestsApiModule_ProvideInterestsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new InterestsApiModule_ProvideInterestsApiFactory(retrofitProvider);
  }

  public static InterestsApi provideInterestsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(InterestsApiModule.INSTANCE.provideInterestsApi(retrofit));
  }
}

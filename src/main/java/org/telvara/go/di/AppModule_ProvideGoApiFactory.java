/*
 * Supplies the GoApi binding to the dependency graph: get pulls a Retrofit from its provider and
 * hands it to the static provideGoApi, which delegates to the AppModule singleton.
 */
package org.telvara.go.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.go.api.GoApi;

import retrofit2.Retrofit;

public final class AppModule_ProvideGoApiFactory implements Factory<GoApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideGoApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GoApi get() {
    return provideGoApi(retrofitProvider.get());
  }

  public static AppModule_ProvideGoApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideGoApiFactory(retrofitProvider);
  }

  public static GoApi provideGoApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so a null GoApi fails
    // here rather than in code that later uses it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGoApi(retrofit));
  }
}

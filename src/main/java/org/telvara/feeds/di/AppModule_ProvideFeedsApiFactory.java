/*
 * Supplies FeedsApi objects to the dependency graph: each get call takes a Retrofit from the
 * injected provider and passes it to AppModule.INSTANCE.provideFeedsApi, and the static
 * provideFeedsApi can also be called directly with a Retrofit already in hand.
 */
package org.telvara.feeds.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.feeds.api.FeedsApi;

import retrofit2.Retrofit;

public final class AppModule_ProvideFeedsApiFactory implements Factory<FeedsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideFeedsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FeedsApi get() {
    return provideFeedsApi(retrofitProvider.get());
  }

  public static AppModule_ProvideFeedsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideFeedsApiFactory(retrofitProvider);
  }

  public static FeedsApi provideFeedsApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null binding fails here instead of reaching a consumer.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFeedsApi(retrofit));
  }
}

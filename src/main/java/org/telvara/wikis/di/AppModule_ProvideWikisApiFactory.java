/*
 * Supplies the wiki API object by taking a Retrofit instance from its provider and handing it to
 * AppModule's provider method. The factory keeps no result, so each get() asks the module again.
 */
package org.telvara.wikis.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.wikis.api.WikisApi;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideWikisApiFactory implements Factory<WikisApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideWikisApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WikisApi get() {
    // The Retrofit is fetched only at this point, not when the factory is constructed.
    return provideWikisApi(retrofitProvider.get());
  }

  public static AppModule_ProvideWikisApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideWikisApiFactory(retrofitProvider);
  }

  public static WikisApi provideWikisApi(Retrofit retrofit) {
    // A null return from the module method is turned into an immediate exception here, so it shows
    // up where the API is injected rather than later in a caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWikisApi(retrofit));
  }
}

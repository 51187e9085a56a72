/*
 * Supplies the WordsApi binding: get() takes a Retrofit from its provider and hands it to
 * AppModule.INSTANCE.provideWordsApi, with a null check on the result.
 */
package org.telvara.words.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.words.api.WordsApi;

import retrofit2.Retrofit;

public final class AppModule_ProvideWordsApiFactory implements Factory<WordsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideWordsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WordsApi get() {
    return provideWordsApi(retrofitProvider.get());
  }

  public static AppModule_ProvideWordsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideWordsApiFactory(retrofitProvider);
  }

  public static WordsApi provideWordsApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so the failure shows up here rather than later at the point of use.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWordsApi(retrofit));
  }
}

/*
 * Supplies the Retrofit instance for the words API. Each get() draws an OkHttpClient, a Gson and a
 * SessionManager from their providers and passes all three to
 * AppModule.INSTANCE.provideWordsRetrofit, whose result is checked for null. create builds the
 * factory from the three providers, and the static provideWordsRetrofit lets callers that already
 * hold the values skip the providers.
 */
package org.telvara.words.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class AppModule_ProvideWordsRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideWordsRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // The three providers are read afresh on each call, in the order the module method takes them,
    // so any sharing between results depends on how those providers are scoped.
    return provideWordsRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideWordsRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideWordsRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static Retrofit provideWordsRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // A null returned by the module method becomes a NullPointerException here instead of being
    // handed on as the Retrofit.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWordsRetrofit(okHttpClient, gson, sessionManager));
  }
}

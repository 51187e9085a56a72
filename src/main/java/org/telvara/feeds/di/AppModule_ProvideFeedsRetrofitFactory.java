/*
 * Builds the Retrofit used by the feeds API from three dependencies. On each get call, the factory
 * resolves the OkHttpClient, Gson and SessionManager providers in that order and hands them to
 * AppModule.INSTANCE.provideFeedsRetrofit. No Retrofit is cached in this class, so whether one
 * instance is shared depends on how the enclosing component scopes the binding.
 */
package org.telvara.feeds.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class AppModule_ProvideFeedsRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideFeedsRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // The argument order must match provideFeedsRetrofit's parameters; each provider is asked
    // again on every call.
    return provideFeedsRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideFeedsRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideFeedsRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static Retrofit provideFeedsRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // A null result from the module method raises NullPointerException here rather than being
    // injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFeedsRetrofit(okHttpClient, gson, sessionManager));
  }
}

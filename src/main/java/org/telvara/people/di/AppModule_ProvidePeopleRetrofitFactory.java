/*
 * Adapts AppModule's Retrofit builder for the people API to Dagger's Factory interface. Each get()
 * resolves the OkHttpClient, Gson and SessionManager providers in that order and passes the three
 * values to the static providePeopleRetrofit. That method calls the AppModule singleton, and
 * callers can also use it directly with ready-made instances.
 */
package org.telvara.people.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

/**
 * Provides a Retrofit instance for people API calls.
 */
public final class AppModule_ProvidePeopleRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvidePeopleRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // The three providers are queried on each call and the result is not stored here, so any reuse
    // of the Retrofit depends on how this factory is wrapped.
    return providePeopleRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvidePeopleRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvidePeopleRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static Retrofit providePeopleRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // A null return from the module method fails at this point with a NullPointerException instead
    // of being injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePeopleRetrofit(okHttpClient, gson, sessionManager));
  }
}

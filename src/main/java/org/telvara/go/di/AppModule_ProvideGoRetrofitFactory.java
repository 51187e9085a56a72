/*
 * Builds the Retrofit used by the Go code from three dependencies. Each get call resolves the
 * OkHttpClient, Gson and SessionManager providers, in that order. It passes them to
 * provideGoRetrofit, which forwards them to the AppModule singleton and rejects a null result.
 * Instances hold only the three providers; create is the static entry point for the graph.
 */
package org.telvara.go.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class AppModule_ProvideGoRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideGoRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // The providers are resolved and AppModule.provideGoRetrofit runs again on every get, so this
    // class caches nothing; whether callers share one Retrofit depends on how the binding is
    // scoped.
    return provideGoRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideGoRetrofitFactory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideGoRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static Retrofit provideGoRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGoRetrofit(okHttpClient, gson, sessionManager));
  }
}

/*
 * Supplies a Retrofit built from three inputs: an OkHttpClient, a Gson and a SessionManager. get()
 * resolves all three providers and passes the values to the static provideSettingsRetrofit. That
 * method delegates to SettingsRetrofitModule.INSTANCE and throws if the module returns null.
 */
package org.telvara.settings.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class SettingsRetrofitModule_ProvideSettingsRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * The three providers are kept exactly as passed. Their order here must match create and the
   * argument list of provideSettingsRetrofit.
   */
  public SettingsRetrofitModule_ProvideSettingsRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the client, the Gson and the session manager are
    // resolved in that order on each call. A provider that throws stops the later ones from being
    // queried.
    return provideSettingsRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static SettingsRetrofitModule_ProvideSettingsRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new SettingsRetrofitModule_ProvideSettingsRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static Retrofit provideSettingsRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // Static entry point for callers that already hold the three dependencies.
    // checkNotNullFromProvides throws NullPointerException on a null module result, so no consumer
    // is handed a null Retrofit.
    return Preconditions.checkNotNullFromProvides(SettingsRetrofitModule.INSTANCE.provideSettingsRetrofit(okHttpClient, gson, sessionManager));
  }
}

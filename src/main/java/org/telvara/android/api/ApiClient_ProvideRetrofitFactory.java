/*
 * Supplies the main Retrofit instance from an OkHttpClient, a Gson and a SessionManager. Each is
 * pulled from its provider on every get call and passed to ApiClient.INSTANCE.provideRetrofit.
 */
package org.telvara.android.api;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class ApiClient_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * The providers are only stored here, and nothing is fetched until get runs, so building the
   * factory creates no client.
   */
  public ApiClient_ProvideRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static ApiClient_ProvideRetrofitFactory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    return new ApiClient_ProvideRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  /**
   * Wraps the module call so that a null Retrofit throws at provision time instead of surfacing
   * later where it is injected.
   */
  public static Retrofit provideRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    return Preconditions.checkNotNullFromProvides(ApiClient.INSTANCE.provideRetrofit(okHttpClient, gson, sessionManager));
  }
}

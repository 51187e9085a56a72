/*
 * Builds the Retrofit used by the market code from an OkHttpClient and a SessionManager; unlike
 * the Go Retrofit factory, it takes no Gson. get resolves the two providers in order and forwards
 * them through provideMarketRetrofit to the AppModule singleton.
 */
package org.telvara.market.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class AppModule_ProvideMarketRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideMarketRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // AppModule.provideMarketRetrofit runs again on every get, because this class caches nothing.
    return provideMarketRetrofit(okHttpClientProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideMarketRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideMarketRetrofitFactory(okHttpClientProvider, sessionManagerProvider);
  }

  public static Retrofit provideMarketRetrofit(OkHttpClient okHttpClient,
      SessionManager sessionManager) {
    // A null return from the module method raises an exception here instead of reaching consumers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMarketRetrofit(okHttpClient, sessionManager));
  }
}

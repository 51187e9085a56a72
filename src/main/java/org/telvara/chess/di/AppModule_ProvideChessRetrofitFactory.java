/*
 * Supplies a Retrofit binding by resolving an OkHttpClient, a Gson and a SessionManager from their
 * providers and passing all three to AppModule.INSTANCE.provideChessRetrofit. This factory only
 * holds the providers. How the client, the converter and the session are combined is decided in
 * the module method, which is also where a Retrofit for AppModule_ProvideChessApiFactory can come
 * from.
 */
package org.telvara.chess.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class AppModule_ProvideChessRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideChessRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    return provideChessRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideChessRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideChessRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static Retrofit provideChessRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // A null return from the module method fails here with a NullPointerException instead of
    // surfacing later in code that uses the Retrofit.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideChessRetrofit(okHttpClient, gson, sessionManager));
  }
}

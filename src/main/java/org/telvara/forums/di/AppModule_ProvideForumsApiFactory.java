/*
 * Supplies a ForumsApi by pulling an OkHttpClient, a Gson and a SessionManager from three
 * providers and passing them to AppModule.INSTANCE.provideForumsApi. get() resolves all three
 * providers, in that order, on every call. Whether callers share one ForumsApi therefore depends
 * on how this factory is scoped, not on the factory itself. The static provideForumsApi lets a
 * caller that already holds the three objects skip the providers.
 */
package org.telvara.forums.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;
import org.telvara.forums.api.ForumsApi;

public final class AppModule_ProvideForumsApiFactory implements Factory<ForumsApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideForumsApiFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ForumsApi get() {
    return provideForumsApi(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideForumsApiFactory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideForumsApiFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static ForumsApi provideForumsApi(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // If the module method returns null, this fails at once with a NullPointerException instead of
    // passing null on to injection sites.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideForumsApi(okHttpClient, gson, sessionManager));
  }
}

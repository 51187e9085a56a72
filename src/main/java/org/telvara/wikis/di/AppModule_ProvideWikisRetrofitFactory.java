/*
 * Builds the Retrofit instance for the wiki API from an HTTP client and a session manager, both
 * fetched from providers only when get() runs. The static provideWikisRetrofit lets a caller that
 * already holds both objects skip the providers. Either path delegates to AppModule and rejects a
 * null result.
 */
package org.telvara.wikis.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideWikisRetrofitFactory implements Factory<Retrofit> {
  // Providers are stored rather than values, so neither dependency is resolved until get() is
  // called.
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideWikisRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // The client provider is asked before the session manager, matching the parameter order of
    // provideWikisRetrofit. Each call queries both providers again and invokes the module again.
    return provideWikisRetrofit(okHttpClientProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideWikisRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideWikisRetrofitFactory(okHttpClientProvider, sessionManagerProvider);
  }

  public static Retrofit provideWikisRetrofit(OkHttpClient okHttpClient,
      SessionManager sessionManager) {
    // Throws if the module returns null instead of a Retrofit, so a broken module method fails at
    // injection time.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWikisRetrofit(okHttpClient, sessionManager));
  }
}

/*
 * Exposes AppModule.provideStaffRetrofit as a Dagger Factory<Retrofit>. get() pulls an
 * OkHttpClient and then a SessionManager from the stored providers. It passes both to the module
 * method through the static provideStaffRetrofit.
 */
package org.telvara.staff.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class AppModule_ProvideStaffRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideStaffRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are asked again on every call, so reuse of the Retrofit depends on how the
    // providers given to create() are scoped.
    return provideStaffRetrofit(okHttpClientProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideStaffRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideStaffRetrofitFactory(okHttpClientProvider, sessionManagerProvider);
  }

  public static Retrofit provideStaffRetrofit(OkHttpClient okHttpClient,
      SessionManager sessionManager) {
    // The Retrofit built by the module is wrapped in checkNotNullFromProvides, which throws a
    // NullPointerException rather than return null. Because this method is static, callers with
    // both dependencies can skip the providers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStaffRetrofit(okHttpClient, sessionManager));
  }
}

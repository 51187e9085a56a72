/*
 * Supplies a CrmsApi to the dependency graph by taking an OkHttpClient, a Gson and a
 * SessionManager from their providers and passing them to AppModule.INSTANCE.provideCrmsApi. Each
 * call to get asks all three providers again, in that order. The static provideCrmsApi does the
 * same work for a caller that already holds the three dependencies and has no providers.
 */
package org.telvara.crm.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;
import org.telvara.crm.api.CrmsApi;

public final class AppModule_ProvideCrmsApiFactory implements Factory<CrmsApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideCrmsApiFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public CrmsApi get() {
    return provideCrmsApi(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideCrmsApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AppModule_ProvideCrmsApiFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static CrmsApi provideCrmsApi(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // Preconditions.checkNotNullFromProvides throws if the module method returns null, so a null
    // CrmsApi never reaches anything that injects it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCrmsApi(okHttpClient, gson, sessionManager));
  }
}

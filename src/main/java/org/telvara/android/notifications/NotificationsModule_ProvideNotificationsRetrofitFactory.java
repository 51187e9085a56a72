/*
 * Supplies a separate Retrofit for notifications. It fetches an OkHttpClient, a Gson and a
 * SessionManager from providers and passes them to
 * NotificationsModule.INSTANCE.provideNotificationsRetrofit. It has the same Factory<Retrofit>
 * type as the ApiClient Retrofit factory, so the two cannot be told apart by type alone.
 */
package org.telvara.android.notifications;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class NotificationsModule_ProvideNotificationsRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public NotificationsModule_ProvideNotificationsRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Each call fetches all three dependencies anew and asks the module for a Retrofit, throwing if
   * it returns null.
   */
  @Override
  public Retrofit get() {
    return provideNotificationsRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static NotificationsModule_ProvideNotificationsRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new NotificationsModule_ProvideNotificationsRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static Retrofit provideNotificationsRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    return Preconditions.checkNotNullFromProvides(NotificationsModule.INSTANCE.provideNotificationsRetrofit(okHttpClient, gson, sessionManager));
  }
}

/*
 * Dagger factory for the chat Retrofit. get() asks each of its three providers for a value, in
 * parameter order, and passes them to AppModule.provideChatRetrofit.
 */
package org.telvara.chat.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

import retrofit2.Retrofit;

public final class AppModule_ProvideChatRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AppModule_ProvideChatRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<SessionManager> sessionManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    // This factory keeps no instance, so each get() builds a Retrofit from whatever the providers
    // return at that moment.
    return provideChatRetrofit(okHttpClientProvider.get(), gsonProvider.get(), sessionManagerProvider.get());
  }

  public static AppModule_ProvideChatRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<SessionManager> sessionManagerProvider) {
    // create only stores the providers; nothing is resolved until get() runs.
    return new AppModule_ProvideChatRetrofitFactory(okHttpClientProvider, gsonProvider, sessionManagerProvider);
  }

  public static Retrofit provideChatRetrofit(OkHttpClient okHttpClient, Gson gson,
      SessionManager sessionManager) {
    // Throws if the module method returns null, so a null Retrofit never reaches an injection
    // site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideChatRetrofit(okHttpClient, gson, sessionManager));
  }
}

/*
 * Builds MochiWebSocket for Dagger from providers of an OkHttpClient, a session manager and a Gson
 * instance. The factory keeps only the providers. get() pulls one value from each when called and
 * hands them to newInstance in constructor order.
 */
package org.telvara.android.websocket;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.auth.SessionManager;

public final class MochiWebSocket_Factory implements Factory<MochiWebSocket> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Gson> gsonProvider;

  public MochiWebSocket_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public MochiWebSocket get() {
    // A new socket object is built on every call because this factory holds no instance; sharing
    // one socket depends on the scope given to this binding.
    return newInstance(okHttpClientProvider.get(), sessionManagerProvider.get(), gsonProvider.get());
  }

  public static MochiWebSocket_Factory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Gson> gsonProvider) {
    return new MochiWebSocket_Factory(okHttpClientProvider, sessionManagerProvider, gsonProvider);
  }

  public static MochiWebSocket newInstance(OkHttpClient okHttpClient,
      SessionManager sessionManager, Gson gson) {
    return new MochiWebSocket(okHttpClient, sessionManager, gson);
  }
}

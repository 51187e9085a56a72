/*
 * Fills three fields of an existing PushService (webSocket, okHttpClient and gson) from providers
 * given at creation. injectMembers takes one value from each provider and hands it to a static
 * setter. The setters can also be called one at a time when a value is already at hand. The fields
 * are assigned directly, so they must be visible from this package, and they stay unset until
 * injectMembers runs.
 */
package org.telvara.android.push;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.telvara.android.websocket.MochiWebSocket;

public final class PushService_MembersInjector implements MembersInjector<PushService> {
  private final Provider<MochiWebSocket> webSocketProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public PushService_MembersInjector(Provider<MochiWebSocket> webSocketProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.webSocketProvider = webSocketProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<PushService> create(
      Provider<MochiWebSocket> webSocketProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new PushService_MembersInjector(webSocketProvider, okHttpClientProvider, gsonProvider);
  }

  @Override
  public void injectMembers(PushService instance) {
    // Each provider is asked once per injection, so the service gets a fresh or a shared object
    // according to that provider's scope. The order matters on failure: if a provider throws,
    // fields set by earlier lines stay assigned and later ones stay unset.
    injectWebSocket(instance, webSocketProvider.get());
    injectOkHttpClient(instance, okHttpClientProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectWebSocket(PushService instance, MochiWebSocket webSocket) {
    instance.webSocket = webSocket;
  }

  public static void injectOkHttpClient(PushService instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectGson(PushService instance, Gson gson) {
    instance.gson = gson;
  }
}

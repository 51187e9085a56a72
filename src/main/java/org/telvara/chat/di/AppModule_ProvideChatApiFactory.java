/*
 * Dagger factory for ChatApi. get() takes a Retrofit from its provider on each call and passes it
 * to AppModule.provideChatApi. A null return from that method fails the null check instead of
 * being injected.
 */
package org.telvara.chat.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.telvara.chat.api.ChatApi;

import retrofit2.Retrofit;

public final class AppModule_ProvideChatApiFactory implements Factory<ChatApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideChatApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChatApi get() {
    return provideChatApi(retrofitProvider.get());
  }

  public static AppModule_ProvideChatApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideChatApiFactory(retrofitProvider);
  }

  public static ChatApi provideChatApi(Retrofit retrofit) {
    // Calls the method on the module object's single instance.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideChatApi(retrofit));
  }
}

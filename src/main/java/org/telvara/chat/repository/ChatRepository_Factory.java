/*
 * Dagger factory for ChatRepository. get() takes a ChatApi from its provider and builds a new
 * repository through newInstance on every call.
 */
package org.telvara.chat.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.chat.api.ChatApi;

public final class ChatRepository_Factory implements Factory<ChatRepository> {
  private final Provider<ChatApi> apiProvider;

  public ChatRepository_Factory(Provider<ChatApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ChatRepository get() {
    return newInstance(apiProvider.get());
  }

  public static ChatRepository_Factory create(Provider<ChatApi> apiProvider) {
    return new ChatRepository_Factory(apiProvider);
  }

  /**
   * This is the one place here that calls the constructor, so its arguments must follow the
   * constructor's.
   */
  public static ChatRepository newInstance(ChatApi api) {
    return new ChatRepository(api);
  }
}

/*
 * Exposes ChatListViewModel_HiltModules.KeyModule.provide() as a Dagger Factory, so get() and the
 * static provide() both return its true value.
 */
package org.telvara.chat.ui.chatlist;

import dagger.internal.Factory;

public final class ChatListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class initialization creates the single shared factory on the first create() call.
   */
  private static final class InstanceHolder {
    private static final ChatListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

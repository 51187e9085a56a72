/*
 * Factory for the Boolean that ChatViewModel_HiltModules.KeyModule.provide() returns. It has no
 * dependencies, so create() always hands back the one shared instance, held lazily in
 * InstanceHolder.
 */
package org.telvara.chat.ui.chat;

import dagger.internal.Factory;

public final class ChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes NewChatViewModel_HiltModules.KeyModule.provide() as a Dagger Factory, so get() and the
 * static provide() both return its true value.
 */
package org.telvara.chat.ui.newchat;

import dagger.internal.Factory;

public final class NewChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NewChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewChatViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class initialization creates the single shared factory on the first create() call.
   */
  private static final class InstanceHolder {
    private static final NewChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes KeyModule.provide as a Factory<Boolean> so the injection graph can obtain the key-set
 * marker. The factory holds no state, so create hands out one shared instance.
 */
package org.telvara.chat.ui.settings;

import dagger.internal.Factory;

public final class ChatSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized the first time create touches it, so INSTANCE is built once,
   * lazily.
   */
  private static final class InstanceHolder {
    private static final ChatSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

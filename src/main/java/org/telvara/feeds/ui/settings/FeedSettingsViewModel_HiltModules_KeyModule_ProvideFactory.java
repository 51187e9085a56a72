/*
 * Exposes the key-set marker from FeedSettingsViewModel_HiltModules.KeyModule as a Boolean factory
 * that returns true.
 */
package org.telvara.feeds.ui.settings;

import dagger.internal.Factory;

public final class FeedSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FeedSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeedSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized once, so every create() call returns this same instance.
   */
  private static final class InstanceHolder {
    private static final FeedSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

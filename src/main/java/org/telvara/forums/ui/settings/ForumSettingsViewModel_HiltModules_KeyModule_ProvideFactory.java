/*
 * Adapts ForumSettingsViewModel_HiltModules.KeyModule.provide() to Dagger's Factory of Boolean;
 * create() returns one shared instance and get() always yields true.
 */
package org.telvara.forums.ui.settings;

import dagger.internal.Factory;

public final class ForumSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ForumSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ForumSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built once, when the JVM first initializes this holder during the first create()
   * call.
   */
  private static final class InstanceHolder {
    private static final ForumSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ForumSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

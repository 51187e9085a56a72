/*
 * Wraps KeyModule.provide as a Dagger factory. Because the factory holds no state, every create()
 * call returns one shared instance.
 */
package org.telvara.crm.ui.settings;

import dagger.internal.Factory;

public final class CrmSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CrmSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CrmSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built only when create() first reads it, and class initialization makes that
   * first creation thread safe.
   */
  private static final class InstanceHolder {
    private static final CrmSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CrmSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

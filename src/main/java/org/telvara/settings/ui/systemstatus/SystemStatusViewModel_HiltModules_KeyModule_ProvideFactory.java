/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>. create() returns one shared instance
 * held in InstanceHolder, which the JVM initializes on first access. Both get() and provide()
 * simply return true.
 */
package org.telvara.settings.ui.systemstatus;

import dagger.internal.Factory;

public final class SystemStatusViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SystemStatusViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SystemStatusViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SystemStatusViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SystemStatusViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

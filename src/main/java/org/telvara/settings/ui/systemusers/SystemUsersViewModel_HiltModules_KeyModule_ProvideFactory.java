/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>. create() hands back a single shared
 * instance from InstanceHolder, which the JVM initializes on first use. Both get() and provide()
 * return true.
 */
package org.telvara.settings.ui.systemusers;

import dagger.internal.Factory;

public final class SystemUsersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SystemUsersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SystemUsersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SystemUsersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SystemUsersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps the layout view model's key-set entry as a Factory of Boolean that delegates to
 * KeyModule.provide.
 */
package org.telvara.staff.ui.components;

import dagger.internal.Factory;

public final class StaffLayoutViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StaffLayoutViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory is stateless, so create always returns the single shared instance.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StaffLayoutViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class creates this instance on first access, because class initialization runs
     * only once.
     */
    private static final StaffLayoutViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StaffLayoutViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the DisplayViewModel key-set flag as a Dagger Factory<Boolean>, forwarding provide() to
 * KeyModule and boxing the result in get().
 */
package org.telvara.settings.ui.display;

import dagger.internal.Factory;

public final class DisplayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DisplayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DisplayViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the single instance that create() returns is built when this class first loads.
   */
  private static final class InstanceHolder {
    private static final DisplayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DisplayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

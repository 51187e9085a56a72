/*
 * Supplies KeyModule's boolean entry: get boxes the value returned by provide, which simply calls
 * KeyModule.provide.
 */
package org.telvara.go.ui.detail;

import dagger.internal.Factory;

public final class GoGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GoGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GoGameViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, when create first reads INSTANCE, so every create call
   * returns that same object.
   */
  private static final class InstanceHolder {
    private static final GoGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GoGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes the key set marker from DisputesViewModel_HiltModules.KeyModule as a Factory<Boolean>;
 * get() boxes the constant true, and create() returns one shared instance held in InstanceHolder.
 */
package org.telvara.staff.ui.disputes;

import dagger.internal.Factory;

public final class DisputesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DisputesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DisputesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DisputesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DisputesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the Boolean from FindCrmsViewModel_HiltModules.KeyModule.provide through a single
 * factory. create always returns the one instance from InstanceHolder, which is built on first
 * use. get boxes the constant true.
 */
package org.telvara.crm.ui.find;

import dagger.internal.Factory;

public final class FindCrmsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FindCrmsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FindCrmsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FindCrmsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FindCrmsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

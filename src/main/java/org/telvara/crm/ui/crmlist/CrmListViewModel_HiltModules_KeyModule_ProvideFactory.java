/*
 * Supplies the Boolean from CrmListViewModel_HiltModules.KeyModule.provide through a single
 * factory object. create always returns the same instance from InstanceHolder, which is built the
 * first time it is used. get boxes the constant true.
 */
package org.telvara.crm.ui.crmlist;

import dagger.internal.Factory;

public final class CrmListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CrmListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CrmListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CrmListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CrmListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

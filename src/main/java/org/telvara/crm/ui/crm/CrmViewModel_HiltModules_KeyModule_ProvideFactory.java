/*
 * Supplies the Boolean from CrmViewModel_HiltModules.KeyModule.provide through one shared factory.
 * create returns the instance held by InstanceHolder, which is built on first use. get boxes the
 * constant true that provide returns.
 */
package org.telvara.crm.ui.crm;

import dagger.internal.Factory;

public final class CrmViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CrmViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CrmViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CrmViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CrmViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

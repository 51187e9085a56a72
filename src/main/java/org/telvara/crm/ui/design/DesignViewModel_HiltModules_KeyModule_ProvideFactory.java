/*
 * Supplies the Boolean from DesignViewModel_HiltModules.KeyModule.provide through a single
 * factory. create returns the instance from InstanceHolder, which is built the first time it is
 * used. get boxes the constant true that provide returns.
 */
package org.telvara.crm.ui.design;

import dagger.internal.Factory;

public final class DesignViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DesignViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DesignViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DesignViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DesignViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

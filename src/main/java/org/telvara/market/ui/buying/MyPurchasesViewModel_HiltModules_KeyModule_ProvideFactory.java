/*
 * Supplies the key-set value for MyPurchasesViewModel by forwarding to KeyModule.provide, and one
 * shared instance serves every caller.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

public final class MyPurchasesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyPurchasesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder creates that instance on first access through class initialization, so it is
    // built once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyPurchasesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MyPurchasesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyPurchasesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the constant key-set entry for MyBidsViewModel by delegating to KeyModule.provide, and
 * shares one stateless instance.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

public final class MyBidsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyBidsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the single instance held by InstanceHolder, which is created lazily on the first
    // call.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyBidsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MyBidsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyBidsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

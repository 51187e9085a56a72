/*
 * Returns the key-set entry for MySubscriptionsViewModel by calling KeyModule.provide, and keeps a
 * single stateless factory instance.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

public final class MySubscriptionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MySubscriptionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The instance lives in InstanceHolder, whose static initializer runs once on first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MySubscriptionsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MySubscriptionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MySubscriptionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

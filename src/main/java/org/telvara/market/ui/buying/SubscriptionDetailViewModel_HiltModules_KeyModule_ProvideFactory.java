/*
 * Provides the key-set entry for SubscriptionDetailViewModel by forwarding to KeyModule.provide,
 * and reuses one instance since the factory has no fields.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

public final class SubscriptionDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SubscriptionDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // That instance sits in InstanceHolder and is set up once, when create first touches it.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SubscriptionDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SubscriptionDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubscriptionDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

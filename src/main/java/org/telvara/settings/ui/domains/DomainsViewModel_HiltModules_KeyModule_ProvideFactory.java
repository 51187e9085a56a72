/*
 * Turns KeyModule.provide() into a Dagger Factory<Boolean>. get() boxes the forwarded value, and
 * create() hands out one shared instance.
 */
package org.telvara.settings.ui.domains;

import dagger.internal.Factory;

public final class DomainsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DomainsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DomainsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built lazily, once, when create() first touches this holder class.
   */
  private static final class InstanceHolder {
    private static final DomainsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DomainsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

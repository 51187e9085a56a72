/*
 * Wraps KeyModule.provide() as a Dagger Factory<Boolean>. get() boxes the result, provide()
 * forwards to the module, and create() returns one shared instance.
 */
package org.telvara.settings.ui.accounts;

import dagger.internal.Factory;

public final class ConnectedAccountsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConnectedAccountsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectedAccountsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class initializes on the first create() call, so the shared instance is built
   * lazily and exactly once.
   */
  private static final class InstanceHolder {
    private static final ConnectedAccountsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectedAccountsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

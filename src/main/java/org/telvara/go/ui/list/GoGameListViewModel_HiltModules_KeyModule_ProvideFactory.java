/*
 * Supplies the list KeyModule's boolean entry: get boxes the value returned by provide, which
 * forwards to KeyModule.provide.
 */
package org.telvara.go.ui.list;

import dagger.internal.Factory;

public final class GoGameListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GoGameListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GoGameListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create call, so every caller gets the same
   * factory.
   */
  private static final class InstanceHolder {
    private static final GoGameListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GoGameListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Turns KeyModule.provide() into a Dagger Factory<Boolean>. One shared instance comes from
 * create(), and get() forwards to the static provide(), which always yields true.
 */
package org.telvara.wikis.ui.list;

import dagger.internal.Factory;

public final class WikiListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WikiListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WikiListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the single instance is built on first use of create(), once.
   */
  private static final class InstanceHolder {
    private static final WikiListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WikiListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

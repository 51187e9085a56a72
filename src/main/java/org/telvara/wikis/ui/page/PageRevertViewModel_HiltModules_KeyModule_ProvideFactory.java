/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>. create() always returns one lazily
 * built instance, and get() boxes the constant true.
 */
package org.telvara.wikis.ui.page;

import dagger.internal.Factory;

public final class PageRevertViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PageRevertViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PageRevertViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built once, on first access through create().
   */
  private static final class InstanceHolder {
    private static final PageRevertViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PageRevertViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

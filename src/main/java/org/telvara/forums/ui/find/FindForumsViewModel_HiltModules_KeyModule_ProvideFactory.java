/*
 * Exposes KeyModule.provide() as a Factory<Boolean> and hands out one lazily created shared
 * instance.
 */
package org.telvara.forums.ui.find;

import dagger.internal.Factory;

public final class FindForumsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FindForumsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FindForumsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is loaded, and INSTANCE built, only on the first create() call. JVM class
   * initialization yields a single INSTANCE even when first calls run concurrently.
   */
  private static final class InstanceHolder {
    private static final FindForumsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FindForumsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

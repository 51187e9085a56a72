/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean> with one shared instance, since the
 * factory has no state; get() boxes the true result.
 */
package org.telvara.wikis.ui.redirects;

import dagger.internal.Factory;

public final class RedirectsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RedirectsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RedirectsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building INSTANCE until create() first reads it, and JVM class
   * initialization makes that happen once.
   */
  private static final class InstanceHolder {
    private static final RedirectsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RedirectsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

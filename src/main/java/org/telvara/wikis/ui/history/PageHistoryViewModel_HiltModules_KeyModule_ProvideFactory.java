/*
 * Gives Dagger KeyModule's constant true as a Boolean factory. create always returns one instance
 * held in InstanceHolder, which is built only when that class is first used.
 */
package org.telvara.wikis.ui.history;

import dagger.internal.Factory;

public final class PageHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Delegates to provide and boxes the primitive true to a Boolean.
    return provide();
  }

  public static PageHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PageHistoryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PageHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PageHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

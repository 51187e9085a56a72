/*
 * Wraps the ListingsViewModel key set marker as a Factory<Boolean>, boxing true in get() and
 * sharing a single instance through create().
 */
package org.telvara.staff.ui.listings;

import dagger.internal.Factory;

public final class ListingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ListingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ListingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates the shared instance only when create() first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final ListingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ListingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

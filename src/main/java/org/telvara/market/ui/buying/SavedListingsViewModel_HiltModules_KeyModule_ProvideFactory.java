/*
 * Supplies the key-set entry for SavedListingsViewModel through KeyModule.provide, using a single
 * shared stateless factory.
 */
package org.telvara.market.ui.buying;

import dagger.internal.Factory;

public final class SavedListingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SavedListingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The shared instance comes from InstanceHolder and is created once, the first time create
    // runs.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SavedListingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SavedListingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SavedListingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

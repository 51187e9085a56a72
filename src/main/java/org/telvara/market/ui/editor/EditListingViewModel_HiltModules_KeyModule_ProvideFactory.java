/*
 * Exposes EditListingViewModel_HiltModules.KeyModule.provide as a Dagger Factory of Boolean. The
 * factory holds no state, so create hands out one shared instance from a nested holder class,
 * which is initialized on first access.
 */
package org.telvara.market.ui.editor;

import dagger.internal.Factory;

public final class EditListingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide into a Boolean.
    return provide();
  }

  public static EditListingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EditListingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final EditListingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditListingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes the Boolean from ListingDetailViewModel_HiltModules.KeyModule.provide() as a Dagger
 * Factory; get() boxes the static provide() result, and create() returns one shared instance.
 */
package org.telvara.market.ui.listing;

import dagger.internal.Factory;

public final class ListingDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ListingDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ListingDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built on the first create() call, when the JVM initializes this class.
   */
  private static final class InstanceHolder {
    private static final ListingDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ListingDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

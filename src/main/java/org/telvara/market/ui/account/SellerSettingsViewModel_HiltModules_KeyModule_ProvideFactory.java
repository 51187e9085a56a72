/*
 * Factory<Boolean> for the SellerSettingsViewModel key-set entry, forwarding to
 * KeyModule.provide(); create() returns the one instance that the nested holder class initializes
 * when it is first accessed.
 */
package org.telvara.market.ui.account;

import dagger.internal.Factory;

public final class SellerSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SellerSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SellerSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SellerSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SellerSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

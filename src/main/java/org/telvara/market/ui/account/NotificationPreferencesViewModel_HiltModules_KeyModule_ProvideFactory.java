/*
 * Exposes the NotificationPreferencesViewModel key-set entry as a Dagger Factory<Boolean>,
 * delegating to KeyModule.provide(); create() returns a single instance that the nested holder
 * class creates the first time it is touched.
 */
package org.telvara.market.ui.account;

import dagger.internal.Factory;

public final class NotificationPreferencesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NotificationPreferencesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NotificationPreferencesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NotificationPreferencesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotificationPreferencesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

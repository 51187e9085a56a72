/*
 * Supplies the key-set flag for NotificationPrefsViewModel by delegating to KeyModule.provide and
 * boxing the result for the Factory interface.
 */
package org.telvara.settings.ui.notificationprefs;

import dagger.internal.Factory;

public final class NotificationPrefsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NotificationPrefsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NotificationPrefsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create call, so a single shared factory is made
   * lazily.
   */
  private static final class InstanceHolder {
    private static final NotificationPrefsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotificationPrefsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

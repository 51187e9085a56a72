/*
 * Dagger factory for SystemDocumentsViewModel's key-set entry. get() boxes the value of
 * KeyModule.provide(), and create() always returns the same instance.
 */
package org.telvara.settings.ui.systemdocuments;

import dagger.internal.Factory;

public final class SystemDocumentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SystemDocumentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SystemDocumentsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single instance is built the first time create() reads it, through Java's class
   * initialization.
   */
  private static final class InstanceHolder {
    private static final SystemDocumentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SystemDocumentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

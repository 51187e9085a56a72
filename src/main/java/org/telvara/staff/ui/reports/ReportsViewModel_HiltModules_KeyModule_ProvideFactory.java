/*
 * Exposes the reports view model key module's Boolean as a Factory. Both get and provide return
 * KeyModule.provide(), and create hands out one shared instance.
 */
package org.telvara.staff.ui.reports;

import dagger.internal.Factory;

public final class ReportsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReportsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReportsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * A holder class, so the instance is built when create is first called.
   */
  private static final class InstanceHolder {
    private static final ReportsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReportsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean, shared as a single lazily created
 * instance; get and the static provide both return the module's constant.
 */
package org.telvara.projects.ui.settings;

import dagger.internal.Factory;

public final class ProjectSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result to match Factory<Boolean>.
    return provide();
  }

  public static ProjectSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProjectSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is created only when create first loads this class, and class
   * initialisation makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final ProjectSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProjectSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

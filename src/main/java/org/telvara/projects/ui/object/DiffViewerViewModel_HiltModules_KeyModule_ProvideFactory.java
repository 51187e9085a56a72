/*
 * Presents DiffViewerViewModel_HiltModules.KeyModule.provide() as a Factory<Boolean>. create()
 * always hands back the one instance held in InstanceHolder.
 */
package org.telvara.projects.ui.object;

import dagger.internal.Factory;

public final class DiffViewerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the constant true into a Boolean.
    return provide();
  }

  public static DiffViewerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiffViewerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DiffViewerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiffViewerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

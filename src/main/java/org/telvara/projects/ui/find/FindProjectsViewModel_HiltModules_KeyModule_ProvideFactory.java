/*
 * Wraps FindProjectsViewModel_HiltModules.KeyModule.provide() in a Factory<Boolean>. A single
 * lazily created instance is returned by every create() call.
 */
package org.telvara.projects.ui.find;

import dagger.internal.Factory;

public final class FindProjectsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true returned by provide().
    return provide();
  }

  public static FindProjectsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FindProjectsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FindProjectsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FindProjectsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

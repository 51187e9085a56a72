package org.telvara.projects.ui.project;

import dagger.internal.Factory;

public final class ProjectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProjectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProjectViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers building the single shared instance until create() first runs. Class
   * initialization guarantees that only one instance is built.
   */
  private static final class InstanceHolder {
    private static final ProjectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProjectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

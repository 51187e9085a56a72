/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>. create() returns one shared instance
 * held in InstanceHolder, which the JVM initializes on first access.
 */
package org.telvara.projects.ui.design;

import dagger.internal.Factory;

public final class DesignViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true from provide() is autoboxed into a Boolean here.
    return provide();
  }

  public static DesignViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DesignViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DesignViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DesignViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

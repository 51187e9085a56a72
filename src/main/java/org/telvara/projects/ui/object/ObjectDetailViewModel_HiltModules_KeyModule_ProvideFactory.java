/*
 * Offers ObjectDetailViewModel_HiltModules.KeyModule.provide() as a Dagger Factory<Boolean>. Every
 * create() call returns one shared instance created lazily in InstanceHolder.
 */
package org.telvara.projects.ui.object;

import dagger.internal.Factory;

public final class ObjectDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true from provide() is boxed into a Boolean here.
    return provide();
  }

  public static ObjectDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ObjectDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ObjectDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ObjectDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes KeyModule.provide() as a Factory<Boolean>, handed out as one shared, lazily created
 * instance.
 */
package org.telvara.forums.ui.moderation;

import dagger.internal.Factory;

public final class ModerationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ModerationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ModerationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The first create() call loads this holder and builds INSTANCE. JVM class initialization
   * guarantees only one instance is ever made.
   */
  private static final class InstanceHolder {
    private static final ModerationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ModerationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

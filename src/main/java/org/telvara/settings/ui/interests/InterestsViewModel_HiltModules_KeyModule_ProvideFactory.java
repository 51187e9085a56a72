/*
 * A single shared Factory<Boolean> whose get() and static provide() both return
 * InterestsViewModel_HiltModules.KeyModule.provide(); create() hands out the one instance, built
 * when the holder class first loads.
 */
package org.telvara.settings.ui.interests;

import dagger.internal.Factory;

public final class InterestsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InterestsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InterestsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final InterestsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InterestsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

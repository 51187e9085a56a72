/*
 * Presents the ModerationLogViewModel key set marker from its KeyModule as a Factory<Boolean>:
 * get() boxes the constant true, and create() hands out a single instance kept in InstanceHolder.
 */
package org.telvara.staff.ui.moderation;

import dagger.internal.Factory;

public final class ModerationLogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ModerationLogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ModerationLogViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ModerationLogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ModerationLogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps KeyModule.provide, which returns true, in a Dagger Factory<Boolean>. One lazily created
 * instance is shared by every create() call, and get() boxes the result on each call.
 */
package org.telvara.android.ui;

import dagger.internal.Factory;

public final class AppBootstrapViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppBootstrapViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppBootstrapViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AppBootstrapViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppBootstrapViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps KeyModule.provide() for GroupDetailViewModel in a Dagger Factory<Boolean>. get() boxes the
 * constant the module returns.
 */
package org.telvara.people.ui.groups;

import dagger.internal.Factory;

public final class GroupDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GroupDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // A single stateless instance is shared; the nested holder class creates it lazily when
    // create() is first called.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GroupDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final GroupDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

package org.telvara.people.ui.person;

import dagger.internal.Factory;

public final class PersonViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Always true, since KeyModule.provide returns only true.
    return provide();
  }

  public static PersonViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PersonViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created lazily the first time create runs, then shared. The factory holds no state.
   */
  private static final class InstanceHolder {
    private static final PersonViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PersonViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

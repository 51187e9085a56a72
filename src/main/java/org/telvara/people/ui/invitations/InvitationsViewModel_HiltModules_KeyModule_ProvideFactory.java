/*
 * Exposes InvitationsViewModel's KeyModule.provide() as a Dagger Factory<Boolean>, and get() boxes
 * the constant it returns.
 */
package org.telvara.people.ui.invitations;

import dagger.internal.Factory;

public final class InvitationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InvitationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns a single shared factory, created lazily by the nested holder class. This is possible
    // because the factory holds no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InvitationsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final InvitationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InvitationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

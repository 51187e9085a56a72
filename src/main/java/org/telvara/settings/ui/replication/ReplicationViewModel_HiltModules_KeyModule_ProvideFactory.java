/*
 * Dagger factory for ReplicationViewModel's key-set entry. get() boxes the value of
 * KeyModule.provide() as a Boolean, and create() hands out one shared instance.
 */
package org.telvara.settings.ui.replication;

import dagger.internal.Factory;

public final class ReplicationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReplicationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReplicationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class builds the single instance only when create() first touches it, through
   * Java's class initialization.
   */
  private static final class InstanceHolder {
    private static final ReplicationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReplicationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

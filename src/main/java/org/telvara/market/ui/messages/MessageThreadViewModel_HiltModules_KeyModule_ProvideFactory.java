/*
 * Exposes the Boolean from MessageThreadViewModel_HiltModules.KeyModule.provide() as a Dagger
 * Factory; get() boxes the static provide() result, and create() returns one shared instance.
 */
package org.telvara.market.ui.messages;

import dagger.internal.Factory;

public final class MessageThreadViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MessageThreadViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MessageThreadViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built on the first create() call, when the JVM initializes this class.
   */
  private static final class InstanceHolder {
    private static final MessageThreadViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessageThreadViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

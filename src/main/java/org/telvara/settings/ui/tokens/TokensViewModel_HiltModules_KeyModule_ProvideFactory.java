/*
 * Exposes KeyModule.provide() as a Dagger Factory<Boolean>. create() returns one shared instance
 * from InstanceHolder, initialized by the JVM on first access. Both get() and provide() return
 * true.
 */
package org.telvara.settings.ui.tokens;

import dagger.internal.Factory;

public final class TokensViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TokensViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TokensViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TokensViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TokensViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

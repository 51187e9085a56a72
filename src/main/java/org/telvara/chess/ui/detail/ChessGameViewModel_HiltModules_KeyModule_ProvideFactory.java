/*
 * Wraps KeyModule.provide as a stateless Factory<Boolean> for the ChessGameViewModel key set.
 * create always returns the single instance held in InstanceHolder, which the JVM initializes on
 * first use.
 */
package org.telvara.chess.ui.detail;

import dagger.internal.Factory;

public final class ChessGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChessGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChessGameViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ChessGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChessGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

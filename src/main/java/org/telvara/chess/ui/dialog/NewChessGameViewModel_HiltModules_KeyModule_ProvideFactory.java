/*
 * Presents the true value that KeyModule.provide contributes for NewChessGameViewModel as a
 * Factory<Boolean>. Both get and the static provide delegate straight to KeyModule.provide, so the
 * value comes from one place.
 */
package org.telvara.chess.ui.dialog;

import dagger.internal.Factory;

public final class NewChessGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Always returns one shared instance, which the holder class creates only on first use.
   */
  public static NewChessGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewChessGameViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NewChessGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewChessGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the key-set entry for WordsGameViewModel by delegating to KeyModule.provide, so get()
 * always returns true.
 */
package org.telvara.words.ui.detail;

import dagger.internal.Factory;

public final class WordsGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WordsGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WordsGameViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder class only on first use of create(), so the single shared
   * factory is built lazily and only once.
   */
  private static final class InstanceHolder {
    private static final WordsGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WordsGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

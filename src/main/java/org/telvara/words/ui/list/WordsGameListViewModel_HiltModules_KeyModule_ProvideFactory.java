/*
 * Supplies the key-set entry for WordsGameListViewModel by forwarding to KeyModule.provide, so
 * get() always returns true.
 */
package org.telvara.words.ui.list;

import dagger.internal.Factory;

public final class WordsGameListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WordsGameListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WordsGameListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized by the JVM only when create() first touches it, so the one
   * shared factory instance is built lazily and only once.
   */
  private static final class InstanceHolder {
    private static final WordsGameListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WordsGameListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

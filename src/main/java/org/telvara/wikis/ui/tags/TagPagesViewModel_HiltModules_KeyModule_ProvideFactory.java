/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create returns a single instance that
 * is built when the nested holder class is first touched, and get boxes the true that provide
 * returns.
 */
package org.telvara.wikis.ui.tags;

import dagger.internal.Factory;

public final class TagPagesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TagPagesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TagPagesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TagPagesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TagPagesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

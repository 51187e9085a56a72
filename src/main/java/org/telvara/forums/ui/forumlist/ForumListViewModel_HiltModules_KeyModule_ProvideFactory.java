/*
 * Presents KeyModule.provide() as a Factory<Boolean>, with one lazily built instance shared by all
 * callers.
 */
package org.telvara.forums.ui.forumlist;

import dagger.internal.Factory;

public final class ForumListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ForumListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ForumListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loading this holder on the first create() call builds INSTANCE. JVM class initialization keeps
   * it to a single instance under concurrent first calls.
   */
  private static final class InstanceHolder {
    private static final ForumListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ForumListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

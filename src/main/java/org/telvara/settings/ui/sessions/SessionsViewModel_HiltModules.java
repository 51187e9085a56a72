/*
 * Registers SessionsViewModel with Hilt through two Dagger modules under one lazy class key.
 * BindsModule binds the view model into the ViewModel map, and KeyModule puts the same key into
 * the key set with value true.
 */
package org.telvara.settings.ui.sessions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class SessionsViewModel_HiltModules {
  /**
   * The private constructor means the outer class is never instantiated; it only groups the two
   * modules.
   */
  private SessionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SessionsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SessionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SessionsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

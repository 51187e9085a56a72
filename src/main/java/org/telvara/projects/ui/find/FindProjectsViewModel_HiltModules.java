/*
 * Adds FindProjectsViewModel to Hilt's view-model map. BindsModule maps the class key to the
 * instance as a ViewModel, and KeyModule puts true under the same key into the key set Hilt
 * checks.
 */
package org.telvara.projects.ui.find;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class FindProjectsViewModel_HiltModules {
  /**
   * The outer class is only a container for the two modules and cannot be instantiated from
   * outside.
   */
  private FindProjectsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FindProjectsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FindProjectsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FindProjectsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters, and the value is always true.
      return true;
    }
  }
}

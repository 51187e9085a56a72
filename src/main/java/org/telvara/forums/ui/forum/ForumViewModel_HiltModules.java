/*
 * Adds ForumViewModel to Hilt's view-model maps using two modules keyed by the same class.
 * BindsModule binds the key to the injected ForumViewModel, and KeyModule enters the key into the
 * key set.
 */
package org.telvara.forums.ui.forum;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ForumViewModel_HiltModules {
  private ForumViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ForumViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ForumViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ForumViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true carries no choice; the map entry matters only for its ForumViewModel
      // key.
      return true;
    }
  }
}

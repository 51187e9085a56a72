/*
 * Enters ForumListViewModel into Hilt's view-model maps by way of two modules sharing one class
 * key. BindsModule maps that key to the injected instance, and KeyModule places the key in the key
 * set.
 */
package org.telvara.forums.ui.forumlist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ForumListViewModel_HiltModules {
  private ForumListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ForumListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ForumListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ForumListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Returns true unconditionally, so the entry only marks ForumListViewModel's key as present.
      return true;
    }
  }
}

/*
 * Registers PostViewModel with Hilt through two Dagger modules: BindsModule contributes the
 * instance to the ViewModel map under PostViewModel's class key, and KeyModule contributes that
 * same key to the key set.
 */
package org.telvara.forums.ui.post;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class PostViewModel_HiltModules {
  private PostViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PostViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PostViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PostViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key set uses the class key of this entry; the value is fixed at true.
      return true;
    }
  }
}

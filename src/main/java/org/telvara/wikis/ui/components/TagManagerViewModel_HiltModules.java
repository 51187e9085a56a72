/*
 * Registers TagManagerViewModel with Hilt's view model lookup through two Dagger modules.
 * BindsModule puts the view model into a map of ViewModel keyed by its class. KeyModule adds a
 * true entry under the same class key to the key-set map.
 */
package org.telvara.wikis.ui.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class TagManagerViewModel_HiltModules {
  /**
   * The private constructor keeps this holder of nested modules from being instantiated.
   */
  private TagManagerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TagManagerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TagManagerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TagManagerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

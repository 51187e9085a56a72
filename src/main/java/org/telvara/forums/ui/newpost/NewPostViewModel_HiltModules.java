/*
 * Registers NewPostViewModel with Hilt's ViewModel lookup through two Dagger modules: BindsModule
 * puts the instance into a map of ViewModels keyed by its class, and KeyModule adds the same class
 * key to a separate key set.
 */
package org.telvara.forums.ui.newpost;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class NewPostViewModel_HiltModules {
  private NewPostViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NewPostViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NewPostViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewPostViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key set records the class key of this entry; the boolean value is always true.
      return true;
    }
  }
}

/*
 * Registers GroupDetailViewModel with Hilt's view model maps through two Dagger modules. KeyModule
 * puts the class into the key set, and BindsModule maps the same lazy class key to the concrete
 * instance typed as ViewModel, so lookups by that key find the bound view model.
 */
package org.telvara.people.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class GroupDetailViewModel_HiltModules {
  private GroupDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GroupDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The map value is a constant; the LazyClassKey entry itself is what registers the class.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GroupDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GroupDetailViewModel viewModel);
  }
}

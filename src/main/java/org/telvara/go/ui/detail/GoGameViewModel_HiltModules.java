/*
 * Registers GoGameViewModel with Hilt's view model map through two Dagger modules that share the
 * class as their key: BindsModule exposes the instance as a ViewModel, and KeyModule adds the
 * class to the key set.
 */
package org.telvara.go.ui.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class GoGameViewModel_HiltModules {
  private GoGameViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds reuses the existing GoGameViewModel binding as the ViewModel map entry, with no
     * provider method body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(GoGameViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GoGameViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GoGameViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

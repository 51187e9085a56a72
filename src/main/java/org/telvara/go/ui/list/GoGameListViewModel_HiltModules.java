/*
 * Registers GoGameListViewModel with Hilt's view model map using two Dagger modules that share the
 * same class key: BindsModule maps the injected instance to ViewModel, and KeyModule contributes
 * the key-set entry.
 */
package org.telvara.go.ui.list;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class GoGameListViewModel_HiltModules {
  private GoGameListViewModel_HiltModules() {
  }

  /**
   * Abstract, with a private constructor, so Dagger uses it only for its abstract binding
   * declaration.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GoGameListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GoGameListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GoGameListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers SystemUsersViewModel with Hilt's view-model map in two parts. KeyModule adds the class
 * to the key set through a true entry under its class key. BindsModule maps that same key to the
 * view model, bound as a ViewModel.
 */
package org.telvara.settings.ui.systemusers;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class SystemUsersViewModel_HiltModules {
  /**
   * The constructor is private, so this class serves only as a holder for the two nested modules.
   */
  private SystemUsersViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SystemUsersViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SystemUsersViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SystemUsersViewModel vm);
  }
}

/*
 * Registers SystemSettingsViewModel with Hilt's view-model map through two Dagger modules with one
 * lazy class key. BindsModule binds the key to the view model, and KeyModule enters the key into
 * the key set with value true.
 */
package org.telvara.settings.ui.systemsettings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class SystemSettingsViewModel_HiltModules {
  private SystemSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding: Dagger supplies the injected SystemSettingsViewModel whenever the keyed
     * ViewModel is requested.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SystemSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SystemSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SystemSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

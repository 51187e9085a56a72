/*
 * Registers UserSettingsViewModel with Hilt in two places keyed by the same lazy class key.
 * BindsModule maps the key to the injected view model as a ViewModel. KeyModule places the key,
 * with value true, in the HiltViewModelMap.KeySet set.
 */
package org.telvara.settings.ui.preferences;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class UserSettingsViewModel_HiltModules {
  private UserSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UserSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(UserSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UserSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers ConfigViewModel with Hilt's view model map in two matching halves: BindsModule maps
 * the class key to the injected instance typed as ViewModel, and KeyModule puts the same key into
 * the key set with a true marker.
 */
package org.telvara.staff.ui.config;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ConfigViewModel_HiltModules {
  private ConfigViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConfigViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ConfigViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConfigViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters; the value is a fixed marker.
      return true;
    }
  }
}

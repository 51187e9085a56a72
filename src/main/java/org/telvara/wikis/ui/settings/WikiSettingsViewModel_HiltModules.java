/*
 * Registers WikiSettingsViewModel with Hilt's view-model lookup through two Dagger modules that
 * both key a map entry by the view-model class.
 */
package org.telvara.wikis.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class WikiSettingsViewModel_HiltModules {
  private WikiSettingsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected view model into the map qualified by HiltViewModelMap, so that a lookup by
     * this class returns it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WikiSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WikiSettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds this class to the key set of injectable view models; only the key matters here, and the
     * value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WikiSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

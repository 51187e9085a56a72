/*
 * Registers RedirectsTabViewModel with Hilt's view-model lookup through two Dagger modules that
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

public final class RedirectsTabViewModel_HiltModules {
  private RedirectsTabViewModel_HiltModules() {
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
    @LazyClassKey(RedirectsTabViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(RedirectsTabViewModel vm);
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
    @LazyClassKey(RedirectsTabViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers AccessTabViewModel with Hilt's view-model lookup through two Dagger modules, each
 * adding one map entry keyed by the view-model class.
 */
package org.telvara.wikis.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class AccessTabViewModel_HiltModules {
  private AccessTabViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected view model into the map qualified by HiltViewModelMap, so a lookup by this
     * class yields it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AccessTabViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AccessTabViewModel vm);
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
    @LazyClassKey(AccessTabViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

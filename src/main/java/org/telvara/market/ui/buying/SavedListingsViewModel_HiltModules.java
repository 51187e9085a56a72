/*
 * Publishes SavedListingsViewModel to Hilt's view model map. BindsModule binds the injected
 * instance as a ViewModel keyed by its class, and KeyModule puts that same class key into the key
 * set.
 */
package org.telvara.market.ui.buying;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class SavedListingsViewModel_HiltModules {
  private SavedListingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SavedListingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SavedListingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SavedListingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key set is about which keys exist, so this value is fixed at true.
      return true;
    }
  }
}

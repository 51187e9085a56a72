/*
 * Registers ListingsViewModel in Hilt's view model map by pairing BindsModule, which maps the
 * class key to the view model instance, with KeyModule, which adds that key to the key set.
 */
package org.telvara.staff.ui.listings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ListingsViewModel_HiltModules {
  private ListingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body is needed: the injected ListingsViewModel becomes the map value as is.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ListingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ListingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ListingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

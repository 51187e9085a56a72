/*
 * Registers ListingDetailViewModel with Hilt's view model map using two Dagger modules keyed by
 * the same class. BindsModule maps that key to the injected instance as a ViewModel, and KeyModule
 * puts the key into the key set.
 */
package org.telvara.market.ui.listing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ListingDetailViewModel_HiltModules {
  private ListingDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ListingDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ListingDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ListingDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is fixed at true, so the entry only records that the ListingDetailViewModel key
      // exists.
      return true;
    }
  }
}

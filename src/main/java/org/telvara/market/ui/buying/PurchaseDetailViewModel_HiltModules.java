/*
 * Registers PurchaseDetailViewModel for Hilt. BindsModule places the injected instance into the
 * ViewModel map under its lazy class key, and KeyModule adds a true entry under that key to the
 * key set.
 */
package org.telvara.market.ui.buying;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class PurchaseDetailViewModel_HiltModules {
  private PurchaseDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PurchaseDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PurchaseDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PurchaseDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant value only marks the key as present in the set.
      return true;
    }
  }
}

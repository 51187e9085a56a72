/*
 * Adds SellerSettingsViewModel to Hilt's view-model map: BindsModule exposes the injected instance
 * as a ViewModel under its class key, and KeyModule contributes the same class key to the key set,
 * mapped to true.
 */
package org.telvara.market.ui.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class SellerSettingsViewModel_HiltModules {
  private SellerSettingsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SellerSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SellerSettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SellerSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

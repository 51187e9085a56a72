/*
 * Adds MyPurchasesViewModel to Hilt's view model multibindings. BindsModule exposes the injected
 * instance as a ViewModel under its class key, while KeyModule records that same key in the key
 * set.
 */
package org.telvara.market.ui.buying;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class MyPurchasesViewModel_HiltModules {
  private MyPurchasesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MyPurchasesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MyPurchasesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyPurchasesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key set needs only the key, so this value is a fixed constant.
      return true;
    }
  }
}

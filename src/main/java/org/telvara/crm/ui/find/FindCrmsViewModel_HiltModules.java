/*
 * Registers FindCrmsViewModel with Hilt's ViewModel map in two halves keyed by
 * FindCrmsViewModel.class. BindsModule maps that key to the injected instance as a ViewModel.
 * KeyModule adds the same key to the key set with the value true.
 */
package org.telvara.crm.ui.find;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class FindCrmsViewModel_HiltModules {
  /**
   * The private constructor means this class is never instantiated; it only groups the two nested
   * modules.
   */
  private FindCrmsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FindCrmsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FindCrmsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FindCrmsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers CrmListViewModel with Hilt's ViewModel map in two matching halves. BindsModule maps
 * the CrmListViewModel class key to the injected instance as a ViewModel. KeyModule puts the same
 * class key into the key set with the value true.
 */
package org.telvara.crm.ui.crmlist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class CrmListViewModel_HiltModules {
  /**
   * The private constructor means this class is never instantiated; it only groups the nested
   * modules.
   */
  private CrmListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CrmListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CrmListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CrmListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

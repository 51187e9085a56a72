/*
 * Registers CrmViewModel with Hilt's ViewModel map in two halves keyed by the same class.
 * BindsModule maps the class key to the injected instance, typed as ViewModel. KeyModule adds that
 * class key to the key set with a constant true.
 */
package org.telvara.crm.ui.crm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class CrmViewModel_HiltModules {
  /**
   * The private constructor keeps this class a holder for its two nested modules.
   */
  private CrmViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CrmViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CrmViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CrmViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

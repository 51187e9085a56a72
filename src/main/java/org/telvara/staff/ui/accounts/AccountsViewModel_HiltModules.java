/*
 * Registers AccountsViewModel with Hilt's view model maps. BindsModule puts the injected instance
 * into a ViewModel map keyed lazily by its class, and KeyModule adds the same class key to a key
 * set that marks it as a Hilt-provided view model.
 */
package org.telvara.staff.ui.accounts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class AccountsViewModel_HiltModules {
  private AccountsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AccountsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AccountsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccountsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the entry matters here; the class key carries the meaning, and the
      // value is always true.
      return true;
    }
  }
}

/*
 * Registers AccountViewModel with Hilt's view-model map through two Dagger modules that use the
 * same lazy class key. KeyModule contributes that key to the key set. BindsModule maps the key to
 * the injected AccountViewModel, typed as ViewModel. The outer class only groups the two modules,
 * and its private constructor keeps it from being instantiated.
 */
package org.telvara.settings.ui.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Hilt key module and bind module for {@code
 * org.telvara.settings.ui.account.AccountViewModel}.
 */
public final class AccountViewModel_HiltModules {
  private AccountViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule(
        ) {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        AccountViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a constant; the entry exists to place the class key in the key-set map.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        AccountViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(AccountViewModel vm);
  }
}

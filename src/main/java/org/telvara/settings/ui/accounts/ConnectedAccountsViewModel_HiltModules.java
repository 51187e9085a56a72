/*
 * Lists ConnectedAccountsViewModel in Hilt's view-model lookup with two Dagger modules that share
 * one lazy class key. KeyModule puts the key into the key set. BindsModule binds the injected
 * ConnectedAccountsViewModel under that key as a ViewModel. Private constructors on all three
 * classes keep them from being instantiated.
 */
package org.telvara.settings.ui.accounts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Hilt key module and bind module for {@code
 * org.telvara.settings.ui.accounts.ConnectedAccountsViewModel}.
 */
public final class ConnectedAccountsViewModel_HiltModules {
  private ConnectedAccountsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule(
        ) {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        ConnectedAccountsViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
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
        ConnectedAccountsViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(ConnectedAccountsViewModel vm);
  }
}

/*
 * Registers MySubscribersViewModel in two map multibindings that share one lazy class key.
 * KeyModule contributes true to the map qualified by HiltViewModelMap.KeySet, and BindsModule
 * contributes the view model itself, typed as ViewModel, to the map qualified by HiltViewModelMap.
 */
package org.telvara.market.ui.selling;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class MySubscribersViewModel_HiltModules {
  private MySubscribersViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MySubscribersViewModel.class)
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
    @LazyClassKey(MySubscribersViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MySubscribersViewModel vm);
  }
}

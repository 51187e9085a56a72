/*
 * Registers MyBidsViewModel with Hilt's view model map. BindsModule maps the class key to the
 * injected instance typed as ViewModel, and KeyModule adds the same class key to the key set with
 * the value true.
 */
package org.telvara.market.ui.buying;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class MyBidsViewModel_HiltModules {
  private MyBidsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MyBidsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MyBidsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyBidsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key set records the class key, and this value is a fixed constant.
      return true;
    }
  }
}

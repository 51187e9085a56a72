/*
 * Registers FindFeedsViewModel with Hilt's view model map. BindsModule binds the injected instance
 * into the ViewModel map under its class key, and KeyModule adds that key to the key set so the
 * class is recognized as an available view model.
 */
package org.telvara.feeds.ui.find;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class FindFeedsViewModel_HiltModules {
  private FindFeedsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FindFeedsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FindFeedsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FindFeedsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean is only a marker; the key's presence in the set is what counts.
      return true;
    }
  }
}

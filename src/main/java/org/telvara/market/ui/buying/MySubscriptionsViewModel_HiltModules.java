/*
 * Makes MySubscriptionsViewModel available through Hilt's view model map. BindsModule binds the
 * injected instance to the ViewModel type under its lazy class key, and KeyModule adds the same
 * key to the key set.
 */
package org.telvara.market.ui.buying;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class MySubscriptionsViewModel_HiltModules {
  private MySubscriptionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MySubscriptionsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MySubscriptionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MySubscriptionsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the key set matters here, and this boolean is always true.
      return true;
    }
  }
}

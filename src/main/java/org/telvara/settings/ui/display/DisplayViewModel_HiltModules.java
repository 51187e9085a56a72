/*
 * Enters DisplayViewModel into Hilt's view-model lookup with a pair of Dagger modules under the
 * same lazy class key. KeyModule adds the key to the key set. BindsModule maps that key to the
 * injected DisplayViewModel, exposed as a ViewModel. The enclosing class only holds the two
 * modules and cannot be instantiated.
 */
package org.telvara.settings.ui.display;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

/**
 * Hilt key module and bind module for {@code
 * org.telvara.settings.ui.display.DisplayViewModel}.
 */
public final class DisplayViewModel_HiltModules {
  private DisplayViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule(
        ) {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        DisplayViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // A constant flag; only the class key it is filed under distinguishes this entry.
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
        DisplayViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(DisplayViewModel vm);
  }
}

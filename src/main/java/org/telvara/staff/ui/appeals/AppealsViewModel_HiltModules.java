/*
 * Adds AppealsViewModel to Hilt's view model multibindings. BindsModule maps the class, under a
 * lazy key, to the injected instance typed as ViewModel. KeyModule puts the same class into the
 * key set that Hilt reads to see which view models it supplies.
 */
package org.telvara.staff.ui.appeals;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class AppealsViewModel_HiltModules {
  private AppealsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppealsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AppealsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppealsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The returned true only marks membership in the key set.
      return true;
    }
  }
}

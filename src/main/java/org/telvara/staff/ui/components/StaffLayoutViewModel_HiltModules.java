/*
 * Registers StaffLayoutViewModel with Hilt. BindsModule binds the injected instance as a ViewModel
 * in a map keyed lazily by its class. KeyModule adds that class key to the key set that lists the
 * view models Hilt provides.
 */
package org.telvara.staff.ui.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class StaffLayoutViewModel_HiltModules {
  private StaffLayoutViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StaffLayoutViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(StaffLayoutViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StaffLayoutViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true and only records the key's presence.
      return true;
    }
  }
}

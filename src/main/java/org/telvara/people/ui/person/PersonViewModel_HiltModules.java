/*
 * Registers PersonViewModel with Hilt's view-model map through two nested Dagger modules whose
 * private constructors keep them from being instantiated.
 */
package org.telvara.people.ui.person;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class PersonViewModel_HiltModules {
  private PersonViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Contributes the injected PersonViewModel as a ViewModel map entry keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PersonViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PersonViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks the class key as present in the key set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PersonViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

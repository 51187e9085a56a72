/*
 * Registers FriendsViewModel with Hilt's view model maps through two Dagger modules. KeyModule
 * adds the class to the key set, and BindsModule maps the same class key to the injected instance
 * as a ViewModel. Both use LazyClassKey with the same class, so the two entries line up.
 */
package org.telvara.people.ui.friends;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class FriendsViewModel_HiltModules {
  private FriendsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FriendsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key matters, so the value is always true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FriendsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FriendsViewModel viewModel);
  }
}

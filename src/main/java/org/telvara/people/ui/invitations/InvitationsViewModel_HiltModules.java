/*
 * Registers InvitationsViewModel with Hilt's view model maps through two Dagger modules. KeyModule
 * contributes the class to the key set, and BindsModule maps the same lazy class key to the
 * injected instance typed as ViewModel. The shared key is what ties the two map entries together.
 */
package org.telvara.people.ui.invitations;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class InvitationsViewModel_HiltModules {
  private InvitationsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InvitationsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean is a fixed true; registration comes from the map key, not from this value.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InvitationsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(InvitationsViewModel viewModel);
  }
}

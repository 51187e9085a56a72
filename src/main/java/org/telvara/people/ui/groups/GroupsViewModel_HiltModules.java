/*
 * Registers GroupsViewModel with Hilt's view model maps through two Dagger modules. KeyModule adds
 * the class to the key set, and BindsModule maps the same lazy class key to the concrete
 * GroupsViewModel as a ViewModel. Both keys use the same class, so the two entries match.
 */
package org.telvara.people.ui.groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class GroupsViewModel_HiltModules {
  private GroupsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GroupsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean carries no meaning beyond presence and is always true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GroupsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GroupsViewModel viewModel);
  }
}

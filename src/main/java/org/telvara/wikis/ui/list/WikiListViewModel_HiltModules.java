/*
 * Registers WikiListViewModel with Hilt. BindsModule maps its class key to the instance as a
 * ViewModel, and KeyModule records that key in the key set Hilt checks before creating it.
 */
package org.telvara.wikis.ui.list;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class WikiListViewModel_HiltModules {
  private WikiListViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WikiListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WikiListViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WikiListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

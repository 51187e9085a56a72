/*
 * Registers PageDeleteViewModel in Hilt's view-model map under its class key, typed as ViewModel.
 * KeyModule adds that same key to the key set, so both modules must name the same class.
 */
package org.telvara.wikis.ui.page;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class PageDeleteViewModel_HiltModules {
  private PageDeleteViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PageDeleteViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PageDeleteViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PageDeleteViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant marker: presence of the key matters, not the value.
      return true;
    }
  }
}

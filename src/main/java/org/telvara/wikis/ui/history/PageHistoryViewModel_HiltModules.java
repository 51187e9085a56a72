/*
 * Registers PageHistoryViewModel with Hilt's view model lookup. BindsModule adds the view model to
 * the ViewModel map keyed by its class. KeyModule adds true under that same key to the key-set
 * map.
 */
package org.telvara.wikis.ui.history;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class PageHistoryViewModel_HiltModules {
  /**
   * The private constructor keeps this type a container for the nested modules only.
   */
  private PageHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PageHistoryViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PageHistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PageHistoryViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

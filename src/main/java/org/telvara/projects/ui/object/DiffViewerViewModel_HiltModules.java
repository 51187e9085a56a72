/*
 * Puts DiffViewerViewModel into Hilt's view-model map. BindsModule binds it as a ViewModel under
 * its class key, and KeyModule records true under that same key in the key set marking Hilt view
 * models.
 */
package org.telvara.projects.ui.object;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class DiffViewerViewModel_HiltModules {
  /**
   * This class only holds the nested modules and cannot be instantiated from outside.
   */
  private DiffViewerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DiffViewerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DiffViewerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DiffViewerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key's presence in the set is the point, and the value returned is always true.
      return true;
    }
  }
}

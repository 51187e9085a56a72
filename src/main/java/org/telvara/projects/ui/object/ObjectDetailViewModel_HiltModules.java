/*
 * Registers ObjectDetailViewModel with Hilt's view-model map. BindsModule binds the class as a
 * ViewModel under its class key, and KeyModule adds true under the same key to the key set Hilt
 * consults.
 */
package org.telvara.projects.ui.object;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ObjectDetailViewModel_HiltModules {
  /**
   * The outer class serves only as a holder for the modules and cannot be instantiated from
   * outside.
   */
  private ObjectDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ObjectDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ObjectDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ObjectDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // What matters is that the class key is present, and the value is always true.
      return true;
    }
  }
}

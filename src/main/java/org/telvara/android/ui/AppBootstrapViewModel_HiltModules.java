/*
 * Registers AppBootstrapViewModel in Hilt's view-model map through two modules. BindsModule binds
 * the class as a ViewModel entry keyed by the class. KeyModule puts the same class key into the
 * key set with the value true.
 */
package org.telvara.android.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class AppBootstrapViewModel_HiltModules {
  /**
   * The private constructor stops anyone creating this class, which only holds the nested modules.
   */
  private AppBootstrapViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppBootstrapViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AppBootstrapViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppBootstrapViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is fixed at true; the entry's key is what marks the view model as present in the
      // key set.
      return true;
    }
  }
}

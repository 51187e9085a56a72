/*
 * Registers ProjectViewModel with Hilt's view-model maps, keyed lazily by its class. BindsModule
 * maps that key to the view model typed as ViewModel, and KeyModule adds the same key to the key
 * set.
 */
package org.telvara.projects.ui.project;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ProjectViewModel_HiltModules {
  /**
   * The private constructor stops instances; the class only groups the two modules.
   */
  private ProjectViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger fills this abstract method from ProjectViewModel's own binding, so it needs no body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProjectViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProjectViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProjectViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters to the key set; true is just the stored value.
      return true;
    }
  }
}

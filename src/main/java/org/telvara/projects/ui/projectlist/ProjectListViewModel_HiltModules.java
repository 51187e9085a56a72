/*
 * Contributes ProjectListViewModel to Hilt's view-model maps, keyed lazily by its class.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule puts the same key into
 * the key set.
 */
package org.telvara.projects.ui.projectlist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ProjectListViewModel_HiltModules {
  private ProjectListViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger supplies this result from ProjectListViewModel's own binding, so the method stays
     * abstract.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProjectListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProjectListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProjectListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key set needs only the entry's key; true is merely the value stored with it.
      return true;
    }
  }
}

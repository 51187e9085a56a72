/*
 * Contributes ProjectSettingsViewModel to Hilt's view-model maps, keyed lazily by its class.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule adds the same key to
 * the key set.
 */
package org.telvara.projects.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ProjectSettingsViewModel_HiltModules {
  private ProjectSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger fills this abstract method from ProjectSettingsViewModel's own binding, so no body is
     * written.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProjectSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProjectSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProjectSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's key counts for the key set; true is just its stored value.
      return true;
    }
  }
}

/*
 * Makes ModerationLogViewModel reachable through Hilt's view model map: BindsModule maps its class
 * key to the injected instance as a ViewModel, and KeyModule places the same key in the key set
 * with a true marker value.
 */
package org.telvara.staff.ui.moderation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ModerationLogViewModel_HiltModules {
  private ModerationLogViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract binds method passes the injected ModerationLogViewModel through unchanged as
     * the map value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ModerationLogViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ModerationLogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ModerationLogViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

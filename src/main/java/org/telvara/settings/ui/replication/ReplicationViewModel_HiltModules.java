/*
 * Registers ReplicationViewModel with Hilt's view-model map through two Dagger modules that share
 * one lazy class key. BindsModule maps that key to the view model as a ViewModel, and KeyModule
 * adds the same key to the key set with the value true.
 */
package org.telvara.settings.ui.replication;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ReplicationViewModel_HiltModules {
  private ReplicationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding with no body: Dagger supplies the injected ReplicationViewModel wherever
     * the keyed ViewModel is requested.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ReplicationViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ReplicationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReplicationViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

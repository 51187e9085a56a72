/*
 * Registers FindForumsViewModel in Hilt's view-model maps through two modules that share one class
 * key. BindsModule maps the key to the injected instance, and KeyModule adds the key to the key
 * set.
 */
package org.telvara.forums.ui.find;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class FindForumsViewModel_HiltModules {
  private FindForumsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FindForumsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FindForumsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FindForumsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true, so the entry only records that the class key is present.
      return true;
    }
  }
}

/*
 * Registers SystemDocumentsViewModel with Hilt's view-model map. Two Dagger modules use the same
 * lazy class key: BindsModule maps it to the view model, and KeyModule adds it to the key set with
 * value true.
 */
package org.telvara.settings.ui.systemdocuments;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class SystemDocumentsViewModel_HiltModules {
  private SystemDocumentsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding: Dagger supplies the injected SystemDocumentsViewModel as the ViewModel
     * stored under this key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SystemDocumentsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SystemDocumentsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SystemDocumentsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

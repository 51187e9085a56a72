/*
 * Enters DisputesViewModel into Hilt's view model map: BindsModule maps the class key to the
 * injected view model as a ViewModel, while KeyModule adds the same class key to the key set with
 * a true marker.
 */
package org.telvara.staff.ui.disputes;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class DisputesViewModel_HiltModules {
  private DisputesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DisputesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DisputesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Being static, this entry can be provided without any KeyModule instance.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DisputesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

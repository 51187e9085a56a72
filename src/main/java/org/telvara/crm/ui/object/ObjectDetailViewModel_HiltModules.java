/*
 * Registers ObjectDetailViewModel with Hilt's view model maps. BindsModule maps the class key to
 * the injected instance, and KeyModule adds the same class key to the key set.
 */
package org.telvara.crm.ui.object;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ObjectDetailViewModel_HiltModules {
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

    /**
     * The true value is only a marker, because what matters is that the key is present in the set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ObjectDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Hooks AuditTimelineHostViewModel into Hilt's view model multibindings. BindsModule enters the
 * injected instance, typed as ViewModel, into a map under the class as a lazy key. KeyModule puts
 * that same class key into the key set Hilt uses to recognise view models it can build.
 */
package org.telvara.staff.ui.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class AuditTimelineHostViewModel_HiltModules {
  private AuditTimelineHostViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuditTimelineHostViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AuditTimelineHostViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuditTimelineHostViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's presence in the key set matters, and the value is always true.
      return true;
    }
  }
}

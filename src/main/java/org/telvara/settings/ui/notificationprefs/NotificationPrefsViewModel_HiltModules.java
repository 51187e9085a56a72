/*
 * Registers NotificationPrefsViewModel with Hilt's view model lookup. BindsModule maps the class
 * key to the injected instance as a ViewModel. KeyModule adds that class key to the
 * HiltViewModelMap.KeySet set. Both use the same LazyClassKey, so the two entries line up.
 */
package org.telvara.settings.ui.notificationprefs;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class NotificationPrefsViewModel_HiltModules {
  private NotificationPrefsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NotificationPrefsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NotificationPrefsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NotificationPrefsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

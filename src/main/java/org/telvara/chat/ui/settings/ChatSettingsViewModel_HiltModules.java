/*
 * Registers ChatSettingsViewModel with Hilt's view model lookup. BindsModule puts the view model
 * into the HiltViewModelMap under its class key. KeyModule adds the same class key to the key set
 * that marks it as a Hilt view model.
 */
package org.telvara.chat.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ChatSettingsViewModel_HiltModules {
  private ChatSettingsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        ChatSettingsViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(ChatSettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        ChatSettingsViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean is only a marker for set membership; the map key carries the meaning.
      return true;
    }
  }
}

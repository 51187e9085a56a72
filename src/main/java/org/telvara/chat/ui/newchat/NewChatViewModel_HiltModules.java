/*
 * Registers NewChatViewModel with Hilt via two Dagger map multibindings that share the
 * NewChatViewModel class as their key.
 */
package org.telvara.chat.ui.newchat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class NewChatViewModel_HiltModules {
  private NewChatViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(NewChatViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // A constant true; only the entry's presence in the key set matters.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Maps the class key to the injected NewChatViewModel, exposed as a plain ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NewChatViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NewChatViewModel vm);
  }
}

/*
 * Registers MessageThreadViewModel in Hilt's view model map through two Dagger modules sharing one
 * class key. BindsModule binds the injected instance under that key as a ViewModel, and KeyModule
 * records the key in the key set.
 */
package org.telvara.market.ui.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class MessageThreadViewModel_HiltModules {
  private MessageThreadViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessageThreadViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MessageThreadViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessageThreadViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true, so the map entry only records that the MessageThreadViewModel
      // key is present.
      return true;
    }
  }
}

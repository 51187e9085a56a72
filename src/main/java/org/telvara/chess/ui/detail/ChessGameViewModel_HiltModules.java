/*
 * Registers ChessGameViewModel with Hilt. BindsModule binds the view model into HiltViewModelMap
 * under its class key. KeyModule adds that key to HiltViewModelMap.KeySet so Hilt treats the class
 * as an injectable view model.
 */
package org.telvara.chess.ui.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ChessGameViewModel_HiltModules {
  private ChessGameViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        ChessGameViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(ChessGameViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        ChessGameViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key matters; the returned boolean is a fixed marker.
      return true;
    }
  }
}

package org.telvara.chess.ui.dialog;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class NewChessGameViewModel_HiltModules {
  private NewChessGameViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Adds NewChessGameViewModel to the class-keyed map; the entry's value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(NewChessGameViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Lets Hilt return NewChessGameViewModel wherever a ViewModel is looked up by its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NewChessGameViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NewChessGameViewModel vm);
  }
}

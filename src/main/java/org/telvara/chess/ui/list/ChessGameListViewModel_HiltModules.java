package org.telvara.chess.ui.list;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ChessGameListViewModel_HiltModules {
  private ChessGameListViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Adds ChessGameListViewModel to the class-keyed map; the entry's value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ChessGameListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Lets Hilt return ChessGameListViewModel wherever a ViewModel is looked up by its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ChessGameListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ChessGameListViewModel vm);
  }
}

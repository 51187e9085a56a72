/*
 * Holds two Dagger modules for WordsGameListViewModel: BindsModule adds the view model to the Hilt
 * view-model map as a ViewModel, and KeyModule records its class key in the matching key set.
 */
package org.telvara.words.ui.list;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class WordsGameListViewModel_HiltModules {
  private WordsGameListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WordsGameListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WordsGameListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WordsGameListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The true value itself carries nothing; only the presence of this class key in the key-set
      // map matters.
      return true;
    }
  }
}

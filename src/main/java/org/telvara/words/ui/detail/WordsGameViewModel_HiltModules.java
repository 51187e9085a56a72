/*
 * Holds two Dagger modules for WordsGameViewModel: BindsModule puts the view model into the Hilt
 * view-model map as a ViewModel, and KeyModule adds its class key to the matching key set.
 */
package org.telvara.words.ui.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class WordsGameViewModel_HiltModules {
  private WordsGameViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WordsGameViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WordsGameViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WordsGameViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The Boolean carries no information of its own; what counts is that the class key appears
      // in the key-set map.
      return true;
    }
  }
}

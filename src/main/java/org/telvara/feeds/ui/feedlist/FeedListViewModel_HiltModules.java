/*
 * Makes FeedListViewModel available through Hilt's view model map. BindsModule maps the class key
 * to the injected FeedListViewModel as a ViewModel, and KeyModule records that same key in the key
 * set with a boolean value.
 */
package org.telvara.feeds.ui.feedlist;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class FeedListViewModel_HiltModules {
  private FeedListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FeedListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FeedListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FeedListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the set matters; the true value carries no other information.
      return true;
    }
  }
}

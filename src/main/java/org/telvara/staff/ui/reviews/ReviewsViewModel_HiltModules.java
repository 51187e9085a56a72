/*
 * Contributes ReviewsViewModel to Hilt's view-model maps, keyed lazily by its class: BindsModule
 * maps the class to the injected instance as a ViewModel, and KeyModule adds the class to the key
 * set.
 */
package org.telvara.staff.ui.reviews;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class ReviewsViewModel_HiltModules {
  /**
   * The outer class only groups the two modules and is never instantiated.
   */
  private ReviewsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReviewsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ReviewsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReviewsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

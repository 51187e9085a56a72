/*
 * Registers TagPagesViewModel in Hilt's view model map through two Dagger modules that both use
 * the class as key. KeyModule puts the key into the key set, and BindsModule maps the same key to
 * the view model, typed as ViewModel.
 */
package org.telvara.wikis.ui.tags;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

public final class TagPagesViewModel_HiltModules {
  private TagPagesViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(TagPagesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean carries no information; the entry only serves to place the class key in the
      // key set.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(TagPagesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TagPagesViewModel vm);
  }
}

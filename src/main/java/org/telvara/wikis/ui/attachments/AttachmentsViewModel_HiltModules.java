/*
 * Registers AttachmentsViewModel with Hilt's view-model lookup through two modules keyed by the
 * view model's class. BindsModule adds the instance binding to the ViewModel map, and KeyModule
 * adds a true entry to the key set that marks the class as known. Both must use the same key.
 */
package org.telvara.wikis.ui.attachments;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AttachmentsViewModel_HiltModules {
  private AttachmentsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AttachmentsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AttachmentsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AttachmentsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value carries no data; only the presence of the key matters.
      return true;
    }
  }
}

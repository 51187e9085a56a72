/*
 * Builds RedirectsTabViewModel instances for Dagger from a single SavedStateHandle provider. get()
 * reads that provider and hands the handle to newInstance, which calls the constructor. create()
 * is the static entry Dagger's component uses, while newInstance serves callers that already hold
 * a handle.
 */
package org.telvara.wikis.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RedirectsTabViewModel_Factory implements Factory<RedirectsTabViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public RedirectsTabViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public RedirectsTabViewModel get() {
    // The provider is read on each call, so every get() creates a separate view model.
    return newInstance(savedStateHandleProvider.get());
  }

  public static RedirectsTabViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new RedirectsTabViewModel_Factory(savedStateHandleProvider);
  }

  public static RedirectsTabViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new RedirectsTabViewModel(savedStateHandle);
  }
}

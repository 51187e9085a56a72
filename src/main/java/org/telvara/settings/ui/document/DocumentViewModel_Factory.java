/*
 * Builds DocumentViewModel objects for Dagger from a DocumentApi provider and a SavedStateHandle
 * provider. Each get() call reads both providers in constructor order and passes the values to
 * newInstance, which runs the constructor. create wraps the two providers, and newInstance can be
 * called directly with existing arguments.
 */
package org.telvara.settings.ui.document;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.settings.api.DocumentApi;

public final class DocumentViewModel_Factory implements Factory<DocumentViewModel> {
  private final Provider<DocumentApi> apiProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public DocumentViewModel_Factory(Provider<DocumentApi> apiProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiProvider = apiProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public DocumentViewModel get() {
    // The SavedStateHandle is read at construction time, so each view model receives whatever
    // handle the provider returns for that particular call.
    return newInstance(apiProvider.get(), savedStateHandleProvider.get());
  }

  public static DocumentViewModel_Factory create(Provider<DocumentApi> apiProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DocumentViewModel_Factory(apiProvider, savedStateHandleProvider);
  }

  public static DocumentViewModel newInstance(DocumentApi api, SavedStateHandle savedStateHandle) {
    return new DocumentViewModel(api, savedStateHandle);
  }
}

/*
 * Builds PageEditorViewModel instances for Dagger from a SavedStateHandle provider and a
 * WikisRepository provider. Each get() call resolves both providers again and passes the values to
 * newInstance, so no view model is reused between calls. create stores the providers without
 * resolving them. newInstance lets callers build from values they already hold.
 */
package org.telvara.wikis.ui.editor;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.wikis.repository.WikisRepository;

public final class PageEditorViewModel_Factory implements Factory<PageEditorViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  public PageEditorViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PageEditorViewModel get() {
    // Saved state is resolved before the repository, matching the constructor's parameter order.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static PageEditorViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider) {
    return new PageEditorViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static PageEditorViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository) {
    return new PageEditorViewModel(savedStateHandle, repository);
  }
}

/*
 * Builds a PageViewModel for Dagger from three providers. Each get() resolves a SavedStateHandle,
 * a WikisRepository and a SessionManager, in that order, and passes them to newInstance, which
 * calls the constructor directly. create() is a static shortcut to this factory's constructor. All
 * three providers are stored at construction and consulted only in get().
 */
package org.telvara.wikis.ui.page;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.wikis.repository.WikisRepository;

public final class PageViewModel_Factory implements Factory<PageViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  /**
   * The third dependency, absent from the delete, revert and home factories, is passed to
   * PageViewModel as its last argument.
   */
  private final Provider<SessionManager> sessionManagerProvider;

  public PageViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public PageViewModel get() {
    // Each provider is queried on every call, and the order of the arguments must match the
    // constructor: handle, repository, session manager.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static PageViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new PageViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  public static PageViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository, SessionManager sessionManager) {
    return new PageViewModel(savedStateHandle, repository, sessionManager);
  }
}

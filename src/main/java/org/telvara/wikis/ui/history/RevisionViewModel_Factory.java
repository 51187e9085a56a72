/*
 * Builds RevisionViewModel instances for Dagger from providers of the SavedStateHandle, the
 * WikisRepository and the SessionManager. Every get() call resolves all three providers again and
 * hands the values to newInstance, so each call returns a new view model. create only stores the
 * providers. newInstance constructs from values the caller already has.
 */
package org.telvara.wikis.ui.history;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.wikis.repository.WikisRepository;

public final class RevisionViewModel_Factory implements Factory<RevisionViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WikisRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public RevisionViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public RevisionViewModel get() {
    // Values are passed in constructor order: saved state, repository, session manager. Because
    // the three types are distinct, a wrong order fails at compile time.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static RevisionViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WikisRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new RevisionViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  /**
   * Skips the providers for callers that hold the resolved values.
   */
  public static RevisionViewModel newInstance(SavedStateHandle savedStateHandle,
      WikisRepository repository, SessionManager sessionManager) {
    return new RevisionViewModel(savedStateHandle, repository, sessionManager);
  }
}

/*
 * Builds a ModerationViewModel from a SavedStateHandle, a ForumsRepository and a SessionManager,
 * each drawn from its own provider. get() resolves the three providers in constructor order on
 * every call and returns a new view model. newInstance performs only the construction, for callers
 * that already hold all three arguments.
 */
package org.telvara.forums.ui.moderation;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.forums.repository.ForumsRepository;

public final class ModerationViewModel_Factory implements Factory<ModerationViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ForumsRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ModerationViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ModerationViewModel get() {
    // No null check is made here; each provided value goes straight into the ModerationViewModel
    // constructor.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  /**
   * create only stores the three providers, and none of them is resolved until get() runs.
   */
  public static ModerationViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ModerationViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  public static ModerationViewModel newInstance(SavedStateHandle savedStateHandle,
      ForumsRepository repository, SessionManager sessionManager) {
    return new ModerationViewModel(savedStateHandle, repository, sessionManager);
  }
}

/*
 * Builds ChessGameViewModel for injection from three providers: a SavedStateHandle, a
 * ChessRepository and a SessionManager. get resolves all three at call time and forwards them to
 * newInstance, which calls the constructor in that same argument order. create only wraps the
 * providers. ChessGameViewModel_HiltModules registers the class so Hilt routes requests for it to
 * this factory.
 */
package org.telvara.chess.ui.detail;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.chess.repository.ChessRepository;

public final class ChessGameViewModel_Factory implements Factory<ChessGameViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChessRepository> repoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ChessGameViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChessRepository> repoProvider, Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repoProvider = repoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ChessGameViewModel get() {
    // Because newInstance always uses new, each get yields a fresh view model built from whatever
    // the providers return at that moment.
    return newInstance(savedStateHandleProvider.get(), repoProvider.get(), sessionManagerProvider.get());
  }

  public static ChessGameViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChessRepository> repoProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ChessGameViewModel_Factory(savedStateHandleProvider, repoProvider, sessionManagerProvider);
  }

  public static ChessGameViewModel newInstance(SavedStateHandle savedStateHandle,
      ChessRepository repo, SessionManager sessionManager) {
    return new ChessGameViewModel(savedStateHandle, repo, sessionManager);
  }
}

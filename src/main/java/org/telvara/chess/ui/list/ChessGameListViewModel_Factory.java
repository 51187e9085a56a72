/*
 * Builds ChessGameListViewModel for the Dagger graph from three providers: the repository, the
 * session manager and the application context. create only stores the providers. get asks each one
 * for a value on every call and passes them to newInstance in the constructor's order, so each get
 * yields a new view model.
 */
package org.telvara.chess.ui.list;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.chess.repository.ChessRepository;

public final class ChessGameListViewModel_Factory implements Factory<ChessGameListViewModel> {
  private final Provider<ChessRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * The providers are kept unresolved here; nothing is fetched from them until get runs.
   */
  public ChessGameListViewModel_Factory(Provider<ChessRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ChessGameListViewModel get() {
    return newInstance(repositoryProvider.get(), sessionManagerProvider.get(), contextProvider.get());
  }

  public static ChessGameListViewModel_Factory create(Provider<ChessRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    return new ChessGameListViewModel_Factory(repositoryProvider, sessionManagerProvider, contextProvider);
  }

  public static ChessGameListViewModel newInstance(ChessRepository repository,
      SessionManager sessionManager, Context context) {
    // Arguments follow the constructor's parameter order exactly, so adding or reordering
    // constructor parameters must be mirrored here and in get.
    return new ChessGameListViewModel(repository, sessionManager, context);
  }
}

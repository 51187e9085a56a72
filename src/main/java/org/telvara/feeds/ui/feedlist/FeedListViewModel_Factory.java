/*
 * Supplies FeedListViewModel instances for injection from a FeedsRepository, a MochiWebSocket and
 * a SessionManager. get resolves the three providers in constructor order on every call and passes
 * them to newInstance, which calls the constructor, so each call builds a new view model.
 */
package org.telvara.feeds.ui.feedlist;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.websocket.MochiWebSocket;
import org.telvara.feeds.repository.FeedsRepository;

public final class FeedListViewModel_Factory implements Factory<FeedListViewModel> {
  private final Provider<FeedsRepository> repositoryProvider;

  private final Provider<MochiWebSocket> webSocketProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public FeedListViewModel_Factory(Provider<FeedsRepository> repositoryProvider,
      Provider<MochiWebSocket> webSocketProvider, Provider<SessionManager> sessionManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.webSocketProvider = webSocketProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public FeedListViewModel get() {
    // Nothing is cached here; whether the providers return shared objects depends on their own
    // bindings.
    return newInstance(repositoryProvider.get(), webSocketProvider.get(), sessionManagerProvider.get());
  }

  public static FeedListViewModel_Factory create(Provider<FeedsRepository> repositoryProvider,
      Provider<MochiWebSocket> webSocketProvider, Provider<SessionManager> sessionManagerProvider) {
    return new FeedListViewModel_Factory(repositoryProvider, webSocketProvider, sessionManagerProvider);
  }

  /**
   * Argument order must match FeedListViewModel's constructor, as in get and create.
   */
  public static FeedListViewModel newInstance(FeedsRepository repository,
      MochiWebSocket webSocket, SessionManager sessionManager) {
    return new FeedListViewModel(repository, webSocket, sessionManager);
  }
}

/*
 * Builds ObjectDetailViewModel instances for Dagger. The factory keeps three providers, asks each
 * one for a value on every get() call, and passes those values through newInstance into the view
 * model constructor.
 */
package org.telvara.crm.ui.object;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.websocket.MochiWebSocket;
import org.telvara.crm.repository.CrmsRepository;

public final class ObjectDetailViewModel_Factory implements Factory<ObjectDetailViewModel> {
  private final Provider<CrmsRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<MochiWebSocket> webSocketProvider;

  public ObjectDetailViewModel_Factory(Provider<CrmsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<MochiWebSocket> webSocketProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.webSocketProvider = webSocketProvider;
  }

  /**
   * Each call asks all three providers again, so whether the repository, session manager or socket
   * is shared between view models depends on how those providers are scoped.
   */
  @Override
  public ObjectDetailViewModel get() {
    return newInstance(repositoryProvider.get(), sessionManagerProvider.get(), webSocketProvider.get());
  }

  public static ObjectDetailViewModel_Factory create(
      Provider<CrmsRepository> repositoryProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<MochiWebSocket> webSocketProvider) {
    return new ObjectDetailViewModel_Factory(repositoryProvider, sessionManagerProvider, webSocketProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies build the view model directly, without
   * any providers.
   */
  public static ObjectDetailViewModel newInstance(CrmsRepository repository,
      SessionManager sessionManager, MochiWebSocket webSocket) {
    return new ObjectDetailViewModel(repository, sessionManager, webSocket);
  }
}

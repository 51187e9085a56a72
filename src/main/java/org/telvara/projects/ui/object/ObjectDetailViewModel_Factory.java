/*
 * Builds an ObjectDetailViewModel from a ProjectsRepository, a SessionManager and a
 * MochiWebSocket. get() resolves the three from their providers, in that order, each time it is
 * called. create() only stores the providers, so nothing is resolved until get(). newInstance()
 * passes the three values to the view model constructor in the same order.
 */
package org.telvara.projects.ui.object;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.websocket.MochiWebSocket;
import org.telvara.projects.repository.ProjectsRepository;

public final class ObjectDetailViewModel_Factory implements Factory<ObjectDetailViewModel> {
  private final Provider<ProjectsRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<MochiWebSocket> webSocketProvider;

  public ObjectDetailViewModel_Factory(Provider<ProjectsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<MochiWebSocket> webSocketProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.webSocketProvider = webSocketProvider;
  }

  @Override
  public ObjectDetailViewModel get() {
    // A new view model is built per call. Whether the session manager and socket are shared
    // between view models depends on the scope their providers keep.
    return newInstance(repositoryProvider.get(), sessionManagerProvider.get(), webSocketProvider.get());
  }

  public static ObjectDetailViewModel_Factory create(
      Provider<ProjectsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<MochiWebSocket> webSocketProvider) {
    return new ObjectDetailViewModel_Factory(repositoryProvider, sessionManagerProvider, webSocketProvider);
  }

  public static ObjectDetailViewModel newInstance(ProjectsRepository repository,
      SessionManager sessionManager, MochiWebSocket webSocket) {
    // The argument order must match the constructor: repository, then session manager, then
    // socket.
    return new ObjectDetailViewModel(repository, sessionManager, webSocket);
  }
}

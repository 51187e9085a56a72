/*
 * Creates NotificationsViewModel objects for Dagger from four dependencies: the notifications
 * repository, the unread store, the MochiWebSocket connection and the session manager. The
 * constructor and create only keep the providers. Each get call resolves all four in declaration
 * order and passes them by position to newInstance, which calls the view model constructor.
 */
package org.telvara.settings.ui.notifications;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.notifications.NotificationsRepository;
import org.telvara.android.notifications.NotificationsUnreadStore;
import org.telvara.android.websocket.MochiWebSocket;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<NotificationsRepository> repositoryProvider;

  private final Provider<NotificationsUnreadStore> unreadProvider;

  /**
   * Only the provider is held here, so the web socket object is obtained when get runs, not when
   * this factory is created.
   */
  private final Provider<MochiWebSocket> webSocketProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public NotificationsViewModel_Factory(Provider<NotificationsRepository> repositoryProvider,
      Provider<NotificationsUnreadStore> unreadProvider,
      Provider<MochiWebSocket> webSocketProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.unreadProvider = unreadProvider;
    this.webSocketProvider = webSocketProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public NotificationsViewModel get() {
    return newInstance(repositoryProvider.get(), unreadProvider.get(), webSocketProvider.get(), sessionManagerProvider.get());
  }

  public static NotificationsViewModel_Factory create(
      Provider<NotificationsRepository> repositoryProvider,
      Provider<NotificationsUnreadStore> unreadProvider,
      Provider<MochiWebSocket> webSocketProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new NotificationsViewModel_Factory(repositoryProvider, unreadProvider, webSocketProvider, sessionManagerProvider);
  }

  /**
   * Takes ready instances in the constructor's order, so the view model can be built without any
   * providers.
   */
  public static NotificationsViewModel newInstance(NotificationsRepository repository,
      NotificationsUnreadStore unread, MochiWebSocket webSocket, SessionManager sessionManager) {
    return new NotificationsViewModel(repository, unread, webSocket, sessionManager);
  }
}

/*
 * Constructs a NotificationsUnreadStore from a NotificationsRepository, a MochiWebSocket, a
 * SessionManager and an Android Context. These are fetched from providers in that order on each
 * get call and passed straight to the constructor. Because get pulls a MochiWebSocket, each new
 * store also triggers a lookup of that socket, so the socket's scope decides whether stores share
 * one socket instance.
 */
package org.telvara.android.notifications;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.websocket.MochiWebSocket;

public final class NotificationsUnreadStore_Factory implements Factory<NotificationsUnreadStore> {
  private final Provider<NotificationsRepository> repositoryProvider;

  private final Provider<MochiWebSocket> webSocketProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * The parameter order here, in create and in newInstance must match the store's constructor,
   * with the Context last.
   */
  public NotificationsUnreadStore_Factory(Provider<NotificationsRepository> repositoryProvider,
      Provider<MochiWebSocket> webSocketProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.webSocketProvider = webSocketProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationsUnreadStore get() {
    return newInstance(repositoryProvider.get(), webSocketProvider.get(), sessionManagerProvider.get(), contextProvider.get());
  }

  public static NotificationsUnreadStore_Factory create(
      Provider<NotificationsRepository> repositoryProvider,
      Provider<MochiWebSocket> webSocketProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<Context> contextProvider) {
    return new NotificationsUnreadStore_Factory(repositoryProvider, webSocketProvider, sessionManagerProvider, contextProvider);
  }

  /**
   * Static form for callers that already hold all four dependencies.
   */
  public static NotificationsUnreadStore newInstance(NotificationsRepository repository,
      MochiWebSocket webSocket, SessionManager sessionManager, Context context) {
    return new NotificationsUnreadStore(repository, webSocket, sessionManager, context);
  }
}

/*
 * Builds ChatListViewModel instances for Dagger: get() pulls a ChatRepository and a SessionManager
 * from the stored providers and passes them to newInstance, which calls the constructor in that
 * argument order.
 */
package org.telvara.chat.ui.chatlist;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.chat.repository.ChatRepository;

public final class ChatListViewModel_Factory implements Factory<ChatListViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ChatListViewModel_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public ChatListViewModel get() {
    // Each call asks both providers afresh and returns a new view model; whether the repository or
    // session manager is shared between calls depends on how those providers are scoped.
    return newInstance(repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ChatListViewModel_Factory create(Provider<ChatRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ChatListViewModel_Factory(repositoryProvider, sessionManagerProvider);
  }

  public static ChatListViewModel newInstance(ChatRepository repository,
      SessionManager sessionManager) {
    return new ChatListViewModel(repository, sessionManager);
  }
}

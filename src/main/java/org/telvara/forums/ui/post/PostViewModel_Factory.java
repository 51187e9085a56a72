/*
 * Builds PostViewModel instances for Dagger from four injected providers: SavedStateHandle,
 * ForumsRepository, SessionManager and MochiWebSocket. Each get() draws one value from every
 * provider and passes them to newInstance, which invokes the constructor, so each call yields a
 * new PostViewModel. create() bundles the supplied providers into a factory, while newInstance
 * lets callers that already hold all four dependencies skip the providers entirely.
 */
package org.telvara.forums.ui.post;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.websocket.MochiWebSocket;
import org.telvara.forums.repository.ForumsRepository;

public final class PostViewModel_Factory implements Factory<PostViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ForumsRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<MochiWebSocket> webSocketProvider;

  public PostViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<MochiWebSocket> webSocketProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.webSocketProvider = webSocketProvider;
  }

  @Override
  public PostViewModel get() {
    // Providers are queried in constructor order on every call and none is cached here, so
    // whatever binding stands behind each provider decides whether the session manager or socket
    // is shared between view models.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get(), webSocketProvider.get());
  }

  public static PostViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ForumsRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<MochiWebSocket> webSocketProvider) {
    return new PostViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider, webSocketProvider);
  }

  public static PostViewModel newInstance(SavedStateHandle savedStateHandle,
      ForumsRepository repository, SessionManager sessionManager, MochiWebSocket webSocket) {
    return new PostViewModel(savedStateHandle, repository, sessionManager, webSocket);
  }
}

/*
 * Constructs FeedViewModel with its five dependencies for injection. The constructor and create
 * keep one provider per dependency. get resolves all five in constructor order and delegates to
 * newInstance, the single place where the view model's constructor is called. Because get, create
 * and newInstance all list the dependencies in the same order as FeedViewModel's constructor, a
 * change to that constructor's parameters needs all three updated together.
 */
package org.telvara.feeds.ui.feed;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.websocket.MochiWebSocket;
import org.telvara.feeds.repository.FeedsRepository;

public final class FeedViewModel_Factory implements Factory<FeedViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FeedsRepository> repositoryProvider;

  private final Provider<MochiWebSocket> webSocketProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  public FeedViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedsRepository> repositoryProvider, Provider<MochiWebSocket> webSocketProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.webSocketProvider = webSocketProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedViewModel get() {
    // Every provider is queried on each call, so this factory holds no dependency instances itself
    // and returns a new view model every time.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), webSocketProvider.get(), sessionManagerProvider.get(), contextProvider.get());
  }

  public static FeedViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedsRepository> repositoryProvider, Provider<MochiWebSocket> webSocketProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    return new FeedViewModel_Factory(savedStateHandleProvider, repositoryProvider, webSocketProvider, sessionManagerProvider, contextProvider);
  }

  /**
   * Lets a caller that already holds the five dependencies build the view model without going
   * through providers.
   */
  public static FeedViewModel newInstance(SavedStateHandle savedStateHandle,
      FeedsRepository repository, MochiWebSocket webSocket, SessionManager sessionManager,
      Context context) {
    return new FeedViewModel(savedStateHandle, repository, webSocket, sessionManager, context);
  }
}

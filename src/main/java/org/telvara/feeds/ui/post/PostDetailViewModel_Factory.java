/*
 * Builds a PostDetailViewModel from five providers: saved state handle, feeds repository,
 * MochiWebSocket, SessionManager and Application. The providers are held as given and queried only
 * inside get(), which takes one value from each and constructs a new view model every call.
 * create() wraps providers, and newInstance() takes values that are already resolved.
 */
package org.telvara.feeds.ui.post;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.android.websocket.MochiWebSocket;
import org.telvara.feeds.repository.FeedsRepository;

public final class PostDetailViewModel_Factory implements Factory<PostDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FeedsRepository> repositoryProvider;

  private final Provider<MochiWebSocket> webSocketProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Application> applicationProvider;

  /**
   * The providers are stored without null checks. A null one throws NullPointerException only when
   * get() calls it, not here.
   */
  public PostDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedsRepository> repositoryProvider, Provider<MochiWebSocket> webSocketProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.webSocketProvider = webSocketProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PostDetailViewModel get() {
    // All five providers are queried exactly once per call, in the same order newInstance declares
    // its parameters.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), webSocketProvider.get(), sessionManagerProvider.get(), applicationProvider.get());
  }

  public static PostDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FeedsRepository> repositoryProvider, Provider<MochiWebSocket> webSocketProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Application> applicationProvider) {
    return new PostDetailViewModel_Factory(savedStateHandleProvider, repositoryProvider, webSocketProvider, sessionManagerProvider, applicationProvider);
  }

  public static PostDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      FeedsRepository repository, MochiWebSocket webSocket, SessionManager sessionManager,
      Application app) {
    // Arguments reach the view model constructor unchanged and in the same order.
    return new PostDetailViewModel(savedStateHandle, repository, webSocket, sessionManager, app);
  }
}

/*
 * Dagger factory for ChatViewModel. get() asks each of its four providers for a value in
 * constructor order (saved state, repository, session manager, application context) and builds a
 * new view model through newInstance. It keeps no instance.
 */
package org.telvara.chat.ui.chat;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.chat.repository.ChatRepository;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor only stores the providers; nothing is resolved until get() runs, so the values
   * are fetched anew for each view model.
   */
  public ChatViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get(), contextProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    return new ChatViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider, contextProvider);
  }

  /**
   * This is the one place here that calls the ChatViewModel constructor, so its parameters must
   * follow the constructor's order.
   */
  public static ChatViewModel newInstance(SavedStateHandle savedStateHandle,
      ChatRepository repository, SessionManager sessionManager, Context context) {
    return new ChatViewModel(savedStateHandle, repository, sessionManager, context);
  }
}

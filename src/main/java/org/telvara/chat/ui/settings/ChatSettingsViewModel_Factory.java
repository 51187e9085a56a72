/*
 * Builds ChatSettingsViewModel instances for injection by resolving a SavedStateHandle, a
 * ChatRepository and a SessionManager from three providers and passing them to the view model
 * constructor. The static create method wraps the providers in a factory. get resolves them at
 * call time. newInstance does the same construction for callers that already hold the three
 * objects.
 */
package org.telvara.chat.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.telvara.android.auth.SessionManager;
import org.telvara.chat.repository.ChatRepository;

public final class ChatSettingsViewModel_Factory implements Factory<ChatSettingsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ChatSettingsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Every provider is asked again on each call, so whether the view models share a repository or
   * session manager depends on the bindings behind the providers, not on this factory.
   */
  @Override
  public ChatSettingsViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ChatSettingsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> repositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ChatSettingsViewModel_Factory(savedStateHandleProvider, repositoryProvider, sessionManagerProvider);
  }

  public static ChatSettingsViewModel newInstance(SavedStateHandle savedStateHandle,
      ChatRepository repository, SessionManager sessionManager) {
    return new ChatSettingsViewModel(savedStateHandle, repository, sessionManager);
  }
}
